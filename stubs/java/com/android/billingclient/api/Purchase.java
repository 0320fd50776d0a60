// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase.
package com.android.billingclient.api;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String orderId;
    private final String purchaseToken;

    Purchase(String orderId, String purchaseToken) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Always PURCHASED in this stub, unlike the real Purchase, which reports its actual state,
     * such as PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }
}
