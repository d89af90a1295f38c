package com.android.billingclient.api;

// Stand-in for the billing library's acknowledge listener (see BillingClient).
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
