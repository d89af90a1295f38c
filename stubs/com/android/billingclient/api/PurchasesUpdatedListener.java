package com.android.billingclient.api;

import java.util.List;

// Stand-in for the billing library's purchase flow listener (see BillingClient).
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
