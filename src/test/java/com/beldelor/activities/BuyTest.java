/*
 * These tests run the Buy screen for a user with no purchases. A purchase only counts when the
 * billing client reports it paid: then it is posted to the server, stored in Globals and leads to
 * the dashboard. When the server cannot take it, a dialog shows and no screen opens.
 */
package com.beldelor.activities;

import static org.junit.Assert.*;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.beldelor.AppTest;
import com.beldelor.R;
import com.beldelor.enums.Purchase;
import com.beldelor.enums.Skus;
import com.beldelor.persistence.Globals;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BuyTest extends AppTest {
    private static final String SAM = "sam@example.com";

    /** Sam, who bought nothing, clicks a paid videos chapter and lands on Buy, connected. */
    private Buy open() {
        signIn(SAM);
        // Reaching Buy by opening a paid chapter is the path the app itself takes.
        Buy buy = start(Buy.class, MediaScreensTest.chapter("videos", 1));
        assertEquals("Connected to Google Play", ShadowToast.getTextOfLatestToast());
        // One SkuDetails entry must be loaded for each entry in Skus.skus before any button is
        // tried.
        assertEquals(Skus.skus.size(), buy.skuDetails.size());
        return buy;
    }

    @Test
    public void onlyAPaidPurchaseIsRecordedSavedAndOpensTheDashboard() {
        Buy buy = open();
        // Without setNextPurchasePaid the click completes unpaid, so the server, the stored user
        // and the started activities must all stay unchanged.
        click(buy, R.id.videosButton);
        assertTrue(server.user(SAM).getPurchases().isEmpty());
        assertTrue(Globals.getInstance().fetchUser().getPurchases().isEmpty());
        assertNull(next(buy));
        BillingClient.setNextPurchasePaid(true);
        click(buy, R.id.videosButton);
        assertEquals(List.of(Purchase.PMP_VIDEOS), server.user(SAM).getPurchases());
        assertEquals(List.of(Purchase.PMP_VIDEOS), Globals.getInstance().fetchUser().getPurchases());
        Intent dashboard = next(buy);
        assertEquals(Base.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("dashboard", dashboard.getStringExtra("fragmentName"));
    }

    @Test
    public void aPaidPurchaseTheServerCannotTakeShowsTheErrorInsteadOfTheDashboard() {
        Buy buy = open();
        // The server is stopped only after open(), so billing is already connected and only the
        // purchase post fails.
        serverDown();
        BillingClient.setNextPurchasePaid(true);
        click(buy, R.id.kaButton);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(buy));
    }
}
