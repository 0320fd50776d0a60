/*
 * Sells in-app products through the Play Billing library and reports each completed purchase to
 * the app's REST server. onCreate starts a BillingClient connection whose setup callback loads
 * SkuDetails for every SKU in Skus.skus. Each purchase button puts one product code in products
 * and launches the billing flow for the SkuDetails found under its amount key.
 * purchasesUpdatedListener consumes a purchased item and, once that succeeds, stores its order id
 * and starts UpdateUserTasks, which posts products and orderId to the server and saves the user it
 * returns. The buttons read skuDetails, which only the setup query fills.
 */
package com.beldelor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.UserDTO;
import com.beldelor.enums.Skus;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.JsonUtil;
import com.beldelor.utils.NetworkUtil;
import com.beldelor.utils.UIUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;

public class Buy extends AppCompatActivity {
    private Context context;
    private TextView testsButton;
    private TextView advancedButton;
    private TextView videosButton;
    private TextView kaButton;
    private TextView slidesButton;
    private TextView podcastsButton;
    private TextView test1Button;
    private TextView test2Button;
    private TextView test3Button;
    private TextView test4Button;
    private TextView pmpMathematicsButton;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;
    /**
     * Static, so every instance shares it; it is set from the application's default tracker in
     * onCreate, which runs before onResume reads it.
     */
    private static Tracker mTracker;
    private TextView loginButton;
    private UserDTO userDTO;
    /**
     * Created in setupBillingClient; the same client launches flows from the buttons and consumes
     * purchases in purchasesUpdatedListener.
     */
    BillingClient billingClient;
    /**
     * Null until the setup query answers OK; getSkuDetails searches this list on every purchase
     * click.
     */
    List<SkuDetails> skuDetails;
    /**
     * These four values are keys into Skus.skus that choose which Play SKU a button buys. Several
     * buttons share a key: ka, the four test buttons and mathematics all use twentyFiveAmount =
     * 25, so they launch the same SKU and differ only in the code placed in products.
     */
    int testsAmount = 120;
    int advancedAmount = 320;
    int twentyFiveAmount = 25;
    int hundredAmount = 100;
    /**
     * Holds the product code of the last button pressed. Every click clears it first, so it has
     * one entry, and UpdateUserTasks sends it comma-joined as the skus parameter.
     */
    List<String> products = new ArrayList<>();
    /**
     * Empty until a purchase is consumed; it is then set from that purchase just before
     * UpdateUserTasks posts it as orderId.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.buy);
        // Starts the asynchronous connection; skuDetails stays null until the query in its
        // callback has completed.
        setupBillingClient();
        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();
        context = this;

        drawer = findViewById(R.id.drawer);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open , R.string.close);
        toolbar = findViewById(R.id.action_bar);
        drawer.addDrawerListener(toggle);
        // The toggle is registered as a drawer listener and synced so the toolbar indicator
        // matches the drawer's current state.
        toggle.syncState();

        ImageView menuButton = findViewById(R.id.menubutton);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap closes the left drawer when it is open and opens it otherwise.
                if(drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        this.setSupportActionBar(toolbar);
        // DrawerActions finds the menu views through this activity, so it must run after
        // setContentView has inflated the layout.
        DrawerActions drawerActions = new DrawerActions(this, drawer);
        drawerActions.actions();

        loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is "Log in" only when fetchUser returned null below, so a tap opens
                // Home just when no user is stored; with a user the label shows the name and a tap
                // does nothing.
                if(loginButton.getText().equals("Log in")) {
                    startActivity(new Intent(context, Home.class));
                }
            }
        });

        userDTO = Globals.getInstance().fetchUser();
        if(userDTO != null) {
            loginButton.setText(userDTO.getName());
        } else {
            loginButton.setText("Log in");
        }

        testsButton = findViewById(R.id.testsButton);
        advancedButton = findViewById(R.id.advancedButton);
        videosButton = findViewById(R.id.videosButton);
        kaButton = findViewById(R.id.kaButton);
        test1Button = findViewById(R.id.test1Button);
        test2Button = findViewById(R.id.test2Button);
        test3Button = findViewById(R.id.test3Button);
        test4Button = findViewById(R.id.test4Button);
        pmpMathematicsButton = findViewById(R.id.pmpMathematicsButton);
        slidesButton = findViewById(R.id.slidesButton);
        podcastsButton = findViewById(R.id.podcastsButton);
        
        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each purchase click follows this pattern: replace products with this button's
                // code, then look up the SkuDetails under its key, here advancedAmount = 320. The
                // code is what the server later receives, while the SKU picks the Play item that
                // is bought.
                products.clear();
                String product = "PMP-MEN-180-24999-PNUD";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(Skus.skus.get(advancedAmount)))
                        .build();
                // Opens the Play purchase screen; the result arrives asynchronously in
                // purchasesUpdatedListener, not here.
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });

        testsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern, keyed by testsAmount = 120, the only button using that key.
                products.clear();
                String product = "PMP-PTP-90-11999-QVYA";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(getSkuDetails(Skus.skus.get(testsAmount)))
                    .build();
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });

        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyed by hundredAmount = 100, which the slides and podcasts buttons also use.
                products.clear();
                String product = "PMP-VID-90-4999-XBAT";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(Skus.skus.get(hundredAmount)))
                        .build();
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });

        kaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyed by twentyFiveAmount = 25 like the test and mathematics buttons; only the
                // code added to products tells these purchases apart on the server.
                products.clear();
                String product = "PMP-KAQ-90-1499-WBUA";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(Skus.skus.get(twentyFiveAmount)))
                        .build();
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });

        test1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same SKU key as ka; only the product code differs.
                products.clear();
                String product = "PMP-MT1-90-1499-AXMO";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(Skus.skus.get(twentyFiveAmount)))
                        .build();
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });

        test2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                products.clear();
                String product = "PMP-MT2-90-1499-QEDC";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(Skus.skus.get(twentyFiveAmount)))
                        .build();
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });

        test3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                products.clear();
                String product = "PMP-MT3-90-1499-ASBI";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(Skus.skus.get(twentyFiveAmount)))
                        .build();
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });

        test4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                products.clear();
                String product = "PMP-MT4-90-1499-QWPA";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(Skus.skus.get(twentyFiveAmount)))
                        .build();
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });

        pmpMathematicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                products.clear();
                String product = "PMP-MAT-90-1499-QBYA";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(Skus.skus.get(twentyFiveAmount)))
                        .build();
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });

        slidesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares hundredAmount with videos and podcasts; the product code is what tells
                // them apart.
                products.clear();
                String product = "PMP-SLI-90-4999-PVTF";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(Skus.skus.get(hundredAmount)))
                        .build();
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });

        podcastsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Last of the three buttons keyed by hundredAmount.
                products.clear();
                String product = "PMP-POD-90-4999-AMUO";
                products.add(product);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(Skus.skus.get(hundredAmount)))
                        .build();
                billingClient.launchBillingFlow(Buy.this, flowParams);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Google Analytics
        mTracker.setScreenName("Buy");
        // Runs on every resume, so each return to this activity from another one, including the
        // purchase screen, counts as a new screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Receives the result of every launchBillingFlow call. A null or empty purchase list is
     * ignored; otherwise only the first purchase in the list is examined.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if(purchases != null && !purchases.isEmpty()) {
            Purchase purchase = purchases.get(0);
            // Purchases in any other state, such as PENDING, which enablePendingPurchases allows,
            // fall through and are neither consumed nor reported here.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Consuming by purchase token lets the same in-app item be bought again; the
                // server update waits until consumption succeeds.
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // On a non-OK consume result nothing further happens: orderId keeps its
                        // previous value and the server is not called.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // UpdateUserTasks takes no arguments, so the order id is passed
                            // through this field before the task starts.
                            orderId = purchase.getOrderId();
                            new UpdateUserTasks().execute();
                        }
                    }
                };
                billingClient.consumeAsync(consumeParams, listener);
            }
        }
        }
    };

    private void setupBillingClient() {
        // Purchase results are routed to purchasesUpdatedListener; enablePendingPurchases lets the
        // library deliver purchases that are still in the PENDING state.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(context, "Connected to Google Play", Toast.LENGTH_LONG).show();
                    // Asks for the details of every SKU value in Skus.skus as one-time in-app
                    // products; getSkuDetails later searches the result.
                    SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setSkusList(new ArrayList<String>(Skus.skus.values()))
                            .setType(BillingClient.SkuType.INAPP)
                            .build();
                    billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Replaces the whole list. On failure skuDetails keeps its
                                // previous value, which is null after the first connection.
                                skuDetails = list;
                            } else {
                                Toast.makeText(context, "Failed loading products, error code: " + billingResult.getResponseCode(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(context, "Error connecting to Google Play, error code: " + billingResult.getResponseCode(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(context, "Google Play disconnect", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Linear search by exact SKU string. It returns null when no entry matches, for example when
     * the query returned no details for that id.
     */
    private SkuDetails getSkuDetails(String sku) {
        for(SkuDetails skuDetail : skuDetails) {
            if(skuDetail.getSku().equals(sku)) {
                return skuDetail;
            }
        }
        return null;
    }

    /* Update user tasks */
    private class UpdateUserTasks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Form fields: skus is the comma-joined products list, so a single code is sent
                // with no comma; subject is fixed to pmp.
                MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
                map.add("skus", StringUtils.collectionToCommaDelimitedString(products));
                map.add("orderId", orderId);
                map.add("subject", "pmp");

                ResponseEntity<String> response =
                        Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "users/update-purchases", HttpMethod.POST,
                                NetworkUtil.getEntity(map), String.class);
                // Overwrites the activity's userDTO with the user the server returned.
                userDTO = JsonUtil.deserialize(response.getBody(), UserDTO.class);
            } catch (Exception e) {
                // Any exception, from the request or from parsing, clears userDTO so onPostExecute
                // takes the error path.
                e.printStackTrace();
                userDTO = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null user logs out the stored session and shows an error. Otherwise the user is
            // saved and Base is opened on its dashboard fragment.
            if(userDTO == null) {
                Globals.getInstance().logout();
                UIUtil.showError(context, "There was an error trying to reach LearnPortal Servers. Please contact LearnPortal support at support@learnportal.example.");
            } else {
                Globals.getInstance().saveUser(userDTO);
                Intent intent = new Intent(Buy.this, Base.class);
                intent.putExtra("fragmentName", "dashboard");
                startActivity(intent);
            }
        }

    }

}
