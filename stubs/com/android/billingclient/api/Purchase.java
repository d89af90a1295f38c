package com.android.billingclient.api;

import java.util.ArrayList;

// Stand-in for the billing library's purchase (see BillingClient): always a completed purchase of one
// SKU, not yet acknowledged.
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Always false, even after acknowledgePurchase.
     */
    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return "stand-in:" + sku;
    }
}
