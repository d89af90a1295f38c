/*
 * Every request to the billing service goes through whenConnected, which connects on first use or
 * after a disconnect and then runs the request's connected callback, or its failed callback when
 * setup does not answer OK. Product details are cached per myIAP product index, and the purchase
 * flow remembers the product it was started for so that a cancel or error can name it. Both the
 * answer to a purchase flow and a purchase query end in processPurchase, which records ownership
 * and pending state in myIAP and raises its actions. A query also takes back products that myIAP
 * marks owned but the service no longer lists.
 */
package tools.platform;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import rendering.platform.myFile;

// Google Play Billing for myIAP: fetches the product details, runs the purchase flow and looks up
// the purchases, turning each answer into calls on myIAP. The Activity is the one mySystem.systemInit
// hands to myFile.theContext.
public class myBillingClient implements PurchasesUpdatedListener {

    /**
     * Shown only by a restore the user asked for that raised no other action.
     */
    private static final String kMsgNothingToRestore = "No purchases were found to restore.";

    // A request made once the client is connected.
    private interface billingRequest {
        void connected();
        /**
         * Gets the setup result when connecting fails; requests also call it themselves for a
         * non-OK answer after connecting, so one method reports both kinds of failure.
         */
        void failed(BillingResult result);
    }

    /**
     * Built once in the constructor, with this object as the listener that receives purchase flow
     * answers.
     */
    private BillingClient client;
    /**
     * Set only from the setup result and cleared on disconnect; while false, the next request
     * starts a new connection first.
     */
    private boolean isConnected = false;
    /**
     * One slot per product, indexed by convertProductToInt; a slot stays null until a details
     * query returns that product's SKU.
     */
    private SkuDetails[] productDetails = new SkuDetails[myIAP.kNumProducts];
    /**
     * Set when a flow starts and kept after it ends, so endPurchaseFlow can name the product; none
     * before any flow.
     */
    private myIAP.iapProducts purchaseProduct = myIAP.iapProducts.none;

    /**
     * myFile.theContext must already be set; enablePendingPurchases lets the service report
     * PENDING purchases, which processPurchase handles.
     */
    public myBillingClient() {
        client = BillingClient.newBuilder(myFile.theContext).setListener(this).enablePendingPurchases().build();
    }

    //region Connection
    private void whenConnected(final billingRequest request) {
        // Already connected: the request runs at once on the caller's thread.
        if (isConnected) {
            request.connected();
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
                // Only an OK setup counts as connected; any other code goes to the request's
                // failed method.
                isConnected = (result.getResponseCode() == BillingClient.BillingResponseCode.OK);
                if (isConnected)
                    request.connected();
                else
                    request.failed(result);
            }

            public void onBillingServiceDisconnected() {
                // The next request connects again.
                isConnected = false;
            }
        });
    }
    //endregion

    //region Products
    public void querySkuDetailsAsync() {
        whenConnected(new billingRequest() {
            public void connected() {
                List<String> skus = new ArrayList<>();
                // Asks for every product index 0 to kNumProducts - 1 in one query.
                for (int i = 0; i < myIAP.kNumProducts; ++i)
                    skus.add(myIAP.productIndexToSKU(i));
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
                client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                        // A null list is treated as a failure even when the code is OK.
                        if ((result.getResponseCode() != BillingClient.BillingResponseCode.OK) || (details == null)) {
                            failed(result);
                            return;
                        }
                        // SKUs that myIAP maps to none are skipped; a product the answer leaves
                        // out keeps its earlier slot.
                        for (SkuDetails skuDetails : details) {
                            myIAP.iapProducts product = myIAP.productFromSKU(skuDetails.getSku());
                            if (product != myIAP.iapProducts.none)
                                productDetails[myIAP.convertProductToInt(product)] = skuDetails;
                        }
                        // Reported ready even when some products were missing from the answer.
                        myIAP.setListStatus(myIAP.listStatus.ready, null);
                    }
                });
            }

            public void failed(BillingResult result) {
                myIAP.setListStatus(myIAP.listStatus.error, result.getDebugMessage());
            }
        });
    }

    /**
     * Null both for none and for a product whose details have not arrived.
     */
    public SkuDetails getProductDetails(myIAP.iapProducts product) {
        if (product == myIAP.iapProducts.none)
            return null;
        return productDetails[myIAP.convertProductToInt(product)];
    }
    //endregion

    //region Purchases
    public void initiatePurchaseFlow(final SkuDetails skuDetails) {
        // Set before connecting, so a connection failure still reports the right product.
        purchaseProduct = myIAP.productFromSKU(skuDetails.getSku());
        whenConnected(new billingRequest() {
            public void connected() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                // The context must be an Activity here; an OK result only means the flow opened,
                // and its outcome arrives later through onPurchasesUpdated.
                BillingResult result = client.launchBillingFlow((Activity)myFile.theContext, params);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    failed(result);
            }

            public void failed(BillingResult result) {
                endPurchaseFlow(result);
            }
        });
    }

    // The answer to the purchase flow.
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        boolean acted = false;
        if ((result.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
            // Walks the products rather than the list, so a purchase whose SKU matches no product
            // is ignored.
            for (int i = 0; i < myIAP.kNumProducts; ++i) {
                Purchase purchase = findPurchase(purchases, myIAP.productIndexToSKU(i));
                if ((purchase != null) && processPurchase(myIAP.convertIntToProduct(i), purchase, myIAP.iapActions.purchaseFromUI))
                    acted = true;
            }
        }
        // Reached for a cancel or error, and also for an OK answer where no product raised an
        // action, such as a purchase in neither PURCHASED nor PENDING state; the OK case then
        // reports purchaseError.
        if (false == acted)
            endPurchaseFlow(result);
    }

    // Ends a purchase flow that did not go through, once.
    private void endPurchaseFlow(BillingResult result) {
        // Does nothing when myIAP reports no purchase in progress, such as for an update arriving
        // without a flow started here.
        if (false == myIAP.purchaseIsInProgress())
            return;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            myIAP.processAction(myIAP.iapActions.purchaseCancelled, purchaseProduct, null);
        else
            myIAP.processAction(myIAP.iapActions.purchaseError, purchaseProduct, result.getDebugMessage());
    }

    public void queryPurchases(final boolean manual) {
        whenConnected(new billingRequest() {
            public void connected() {
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                            failed(result);
                        else
                            processPurchases(purchases, manual);
                    }
                });
            }

            public void failed(BillingResult result) {
                // Only a restore the user asked for reports a failure.
                if (manual)
                    myIAP.processAction(myIAP.iapActions.purchaseError, myIAP.iapProducts.none, result.getDebugMessage());
            }
        });
    }

    // Owned purchases found by a query: grants them, and takes back those no longer owned (refunds).
    private void processPurchases(List<Purchase> purchases, boolean manual) {
        // A manual query reports every owned product; an automatic one (restoreFromOther) only
        // reports changes, as processPurchase decides.
        myIAP.iapActions ownedAction = (manual) ? myIAP.iapActions.restoreFromUI : myIAP.iapActions.restoreFromOther;
        boolean acted = false;
        // Any pending purchase in this answer keeps myIAP's pending purchase from being cleared.
        boolean anyPending = false;
        for (int i = 0; i < myIAP.kNumProducts; ++i) {
            myIAP.iapProducts product = myIAP.convertIntToProduct(i);
            Purchase purchase = findPurchase(purchases, myIAP.productIndexToSKU(i));
            if (purchase != null) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                    anyPending = true;
                if (processPurchase(product, purchase, ownedAction))
                    acted = true;
            } else if (myIAP.prefsGetOwned(product)) {
                // A product marked owned but absent from the answer loses ownership: the pref is
                // cleared before revokeOwnership is raised, and this counts as an action.
                myIAP.prefsSetOwned(product, false);
                myIAP.processAction(myIAP.iapActions.revokeOwnership, product, null);
                acted = true;
            }
        }
        if (false == anyPending)
            myIAP.clearPendingPurchase();
        // For example, a manual restore where nothing is owned or pending and no pref was owned
        // raises no action, so the user sees kMsgNothingToRestore.
        if (manual && (false == acted))
            myIAP.processAction(myIAP.iapActions.messageToUser, myIAP.iapProducts.none, kMsgNothingToRestore);
    }

    // Applies one purchase of a product; returns true if an action was raised. An automatic query
    // raises one only when something changed.
    private boolean processPurchase(myIAP.iapProducts product, Purchase purchase, myIAP.iapActions ownedAction) {
        boolean changed;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledgement runs asynchronously and its answer is not waited for; ownership is
            // granted right away.
            if (false == purchase.isAcknowledged())
                acknowledge(purchase);
            // Read before the pref is set, so changed is true only the first time a purchase is
            // seen as owned.
            changed = (false == myIAP.prefsGetOwned(product));
            myIAP.prefsSetOwned(product, true);
            myIAP.setPurchasePending(product, false);
            // For example, an automatic query finding a product already owned raises nothing,
            // while a manual one or a purchase from the UI raises the action again.
            if (changed || (ownedAction != myIAP.iapActions.restoreFromOther)) {
                myIAP.processAction(ownedAction, product, null);
                return true;
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Pending purchases follow the same rule: an automatic query repeats the pending
            // message only when the state is new.
            changed = (false == myIAP.purchaseIsPending(product));
            myIAP.setPurchasePending(product, true);
            if (changed || (ownedAction != myIAP.iapActions.restoreFromOther)) {
                myIAP.processAction(myIAP.iapActions.messageToUser, product, myIAP.kMsgPending);
                return true;
            }
        }
        // Other purchase states change nothing and raise no action.
        return false;
    }

    private void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        client.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                // A purchase left unacknowledged is acknowledged again by the next query.
            }
        });
    }

    /**
     * Returns the first purchase whose SKU list holds the SKU, since one purchase may carry
     * several SKUs.
     */
    private static Purchase findPurchase(List<Purchase> purchases, String sku) {
        for (Purchase purchase : purchases)
            if (purchase.getSkus().contains(sku))
                return purchase;
        return null;
    }
    //endregion
}
