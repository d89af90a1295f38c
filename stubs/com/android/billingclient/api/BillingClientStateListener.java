package com.android.billingclient.api;

// Stand-in for the billing library's connection listener (see BillingClient).
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
