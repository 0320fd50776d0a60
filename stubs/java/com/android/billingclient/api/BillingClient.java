// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient. The real client
// works through the Play Store app's billing service, which no machine here has, so under
// Robolectric it would never connect. This one connects at once, answers product details for every
// sku asked for, and answers every purchase as not paid (USER_CANCELED) unless a test called
// setNextPurchasePaid(true).
// Callbacks are posted to the main looper, as the real client answers asynchronously.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean nextPurchasePaid;
    private static int purchaseCount;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the next launchBillingFlow answers one PURCHASED purchase (once). */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /**
     * The context is ignored here, whereas the real builder needs one to bind Play's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        final String sku = params.skuDetails.getSku();
        final int n = ++purchaseCount;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                            Collections.singletonList(new Purchase("GPA.stand-in-" + n, "token-" + n + "-" + sku)));
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Any token consumes with OK here, whereas the real client answers an error for a token it
     * does not own.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
