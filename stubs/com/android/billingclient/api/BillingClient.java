package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Google Play Billing's BillingClient (the library is not on Maven Central). It has only
// what tools.platform.myBillingClient calls and it answers "not paid": it connects, describes the one
// product, ends every purchase flow in BILLING_UNAVAILABLE and finds nothing owned. Only a test's own
// call to testSetOwned makes it report a purchase (or, when cleared again, a refund). Listeners are
// called at once on the caller's thread.
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final String kStandInSku = "more_games";
    public static final String kStandInTitle = "More Games";
    public static final String kStandInDescription = "Unlocks every game in the list. (Stand-in: this build takes no payments.)";
    public static final String kStandInPrice = "$1.99";
    public static final String kStandInCurrency = "USD";
    public static final String kMsgNoBilling = "Google Play Billing is not part of this build.";

    // SKUs a test has declared bought.
    private static final List<String> testOwnedSkus = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the context; the library needs it to reach Play.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Test hook: from now on the SKU is paid for (true) or refunded (false).
    public static void testSetOwned(String sku, boolean owned) {
        testOwnedSkus.remove(sku);
        if (owned)
            testOwnedSkus.add(sku);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        if (params.skus.contains(kStandInSku))
            found.add(new SkuDetails(kStandInSku, kStandInTitle, kStandInDescription, kStandInPrice, kStandInCurrency));
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (testOwnedSkus.contains(sku)) {
            List<Purchase> bought = new ArrayList<>();
            bought.add(new Purchase(sku));
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, kMsgNoBilling), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * This stub ignores skuType and returns every owned SKU.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        for (String sku : testOwnedSkus)
            owned.add(new Purchase(sku));
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Always OK, yet later queries still report the purchase unacknowledged, unlike the
        // library.
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }
}
