/*
 * Tracks in-app purchase state: which products are owned, which purchases are pending, how far the
 * product list fetch has got, and a queue of actions for the application layer to consume.
 * Ownership is saved through myPrefs as a tagged, checksummed fileString. That data is read once
 * in classInit and rewritten whenever prefsSetOwned changes a flag. A myBillingClient is created
 * on first need by beginFetchingProducts or beginGetPurchases, and the price and name getters read
 * product details from it. setListStatus and processAction record outcomes; processAction appends
 * to a fixed-size queue that getPendingAction drains from the front.
 */
package tools.platform;

import com.android.billingclient.api.SkuDetails;

import rendering.file.fileReader;
import rendering.file.fileString;

@SuppressWarnings("ForLoopReplaceableByForEach")
public class myIAP {

    // The IAP actions that can be pending.
    public enum iapActions {
        /**
         * Each value is a kind of event stored by processAction and handed out by
         * getPendingAction; purchaseError is also what a fresh iapAction starts with.
         */
        purchaseFromUI,
        restoreFromUI,
        restoreFromOther,
        revokeOwnership,
        purchaseCancelled,
        purchaseError,
        messageToUser
    }
    private static final iapActions[] iapActions_values = iapActions.values();

    // Identifiers for the products.
    public enum iapProducts {
        /**
         * Ordinals double as indexes into productOwned, productPurchasePending and kProductSKUs,
         * and none must stay last because convertIntToProduct treats every ordinal below none's as
         * a real product.
         */
        moreGames,
        none
    }
    private static final iapProducts[] iapProducts_values = iapProducts.values();
    /**
     * Must equal the number of iapProducts values before none (here one, moreGames), since the
     * owned and pending arrays are sized by it and every product loop stops at it.
     */
    public static final int kNumProducts = 1;

    // Product display status.
    public enum listStatus {
        /**
         * notReady until beginFetchingProducts sets fetchingProducts; setListStatus then records
         * ready or error, and only ready lets the detail getters return anything.
         */
        notReady,
        fetchingProducts,
        ready,
        error
    }
    private static final listStatus[] listStatus_values = listStatus.values();

    // Current pending actions (e.g. user purchased product).
    public static class iapAction {
        public iapActions action;
        public iapProducts product;
        public String description;

        /**
         * Slots are built once in classInit and reused, so these defaults only show in a slot that
         * processAction has never filled.
         */
        public iapAction() {
            this.action = iapActions.purchaseError;
            this.product = iapProducts.none;
            this.description = null;
        }
    }
    /**
     * Queue capacity; pendingActions has one spare slot so getPendingAction can shift entries down
     * and park the popped object at the end.
     */
    private static final int kMaxActions = 32;

    // Messages for the user.
    public static final String kMsgPending = "Purchase has begun. Delivery is pending completion.";
    public static final String kMsgValidationFailed = "Validation of purchase failed.";

    // Local persistent product identifiers.
    private static final String[] kProductIdentifiers = {
        "games",
    };

    /**
     * Indexed by product ordinal, with the last entry at none's ordinal; productFromSKU scans only
     * the first kNumProducts entries, so the entry for none is never matched.
     */
    private static final String[] kProductSKUs = {
        "more_games",
        "", // none
    };

    // For invoking myPrefs:
    private static int kTagStart = fileString.tagToInt("p");
    /**
     * In the saved chunk, p opens it, each po tag carries the identifier of one owned product, and
     * cs carries the checksum of the po entries.
     */
    private static int kTagProductOwned  = fileString.tagToInt("po");
    private static int kTagChecksum = fileString.tagToInt("cs");

    // Class:
    private static boolean classIsInitialized = false;

    // Owned status:
    private static boolean productOwned[] = new boolean[kNumProducts];

    // Purchases pending:
    private static boolean productPurchasePending[] = new boolean[kNumProducts];

    // How much do we know about which products are available?
    private static listStatus listCurStatus = listStatus.notReady;

    // Is a purchase currently in progress?
    private static boolean isProcessingPurchase = false;

    // What's the product being purchased?
    private static iapProducts purchaseProduct = iapProducts.none;

    // List of actions that need to be performed relating to the IAP:
    private static int numActions = 0;
    /**
     * Entries 0 to numActions-1 are the waiting actions in arrival order; the rest are spare
     * objects for processAction to fill.
     */
    private static iapAction[] pendingActions = new iapAction[kMaxActions+1];

    // Object to interact with Google:
    private static myBillingClient billingClient = null;

    //region Preferences
    private static void writePreferences(boolean useBackup, boolean mustFlush) {
        fileString fileData = new fileString();
        fileData.writeTag(kTagStart, '[');
        // The checksum covers only what is written after the start tag, which is the same span
        // readPreferences sums after skipping that tag.
        int beginChunkPosition = fileData.getWritePosition();
        for (int i = 0; i < kNumProducts; ++i)
            if (productOwned[i])
                fileData.writeTagWithString(kTagProductOwned, kProductIdentifiers[i], ' ');
        // Computed before the cs tag is written, so the stored sum never includes itself.
        int checkSum = fileData.obtainChecksum(beginChunkPosition, fileData.getWritePosition(), null);
        fileData.writeTagWithInt(kTagChecksum, checkSum, ' ');
        fileData.writeEndTag();
        // The backup is stored only if there is no existing one.
        if (useBackup) {
            // A backup, once written, is never overwritten by later calls, so it keeps the first
            // data saved under that key.
            if (false == myPrefs.prefExists("products_bu"))
                myPrefs.writeFileString("products_bu", fileData);
        } else {
            myPrefs.writeFileString("products", fileData);
        }
        // Flushing makes myPrefs apply the change now rather than waiting for the delayed flush in
        // classProcess.
        if (mustFlush) myPrefs.flush();
        fileData.dispose();
    }

    /**
     * Owned flags are only ever set to true here, so classInit clears them before calling this; a
     * missing backup entry makes this read the main entry instead.
     */
    private static void readPreferences(boolean useBackup) {
        fileString fileData = new fileString();
        boolean foundData =
                (useBackup) ? myPrefs.readFileString("products_bu", fileData)
                            : myPrefs.readFileString("products", fileData);
        if (false == foundData) {
            fileData.dispose();
            if (useBackup) readPreferences(false); // Fall back to the main entry
            return;
        }
        fileReader reader = new fileReader();
        // Skip the start tag and read until the chunk is done.
        reader.readNextTag(fileData);
        // Summing starts after the start tag, matching the position where writePreferences began
        // its sum.
        int beginChunkPosition = reader.getReadPosition(false);
        boolean validData = false;
        // Stops at the end tag or when no tag can be read; unknown tags are skipped by scope so
        // newer fields don't derail parsing.
        while (reader.readNextTag(fileData) && (reader.readTag != fileString.kIntEndTag)) {
            if (reader.readTag == kTagProductOwned) {
                // search for product identifier string.
                int index = -1;
                if (reader.readDataLength != 0) {
                    for (int i = 0; i < kNumProducts; ++i)
                        if (reader.readData.equals(kProductIdentifiers[i])) {
                            index = i;
                            break;
                        }
                }
                // An identifier that matches no known product is ignored, so stale entries do not
                // stop loading.
                if (index >= 0)
                    productOwned[index] = true;
            } else if (reader.readTag == kTagChecksum) {
                int checkSum = fileData.obtainChecksum(beginChunkPosition, reader.getReadPosition(true), null);
                // The argument is checkSum+1, which can never equal checkSum, so only a stored
                // value that matches the recomputed sum sets validData.
                if (reader.readDataAsInt(checkSum+1) == checkSum)
                    validData = true;
            } else {
                reader.skipScopeOfTag(fileData);
            }
        }
        fileData.dispose();
        // Without a matching checksum, the flags parsed so far go to the backup entry (only if
        // none exists yet), and then every owned flag is cleared.
        if (false == validData) {
            writePreferences(true, true);
            for (int i = 0; i < kNumProducts; ++i)
                productOwned[i] = false;
        }
    }
    //endregion

    //region Static helper functions
    // Returns true if the products list is ready (e.g. we're asking for a price).
    private static boolean listIsReady() {
        // While a fetch is running, getListStatus is consulted first; only ready counts as ready.
        if (listCurStatus == listStatus.fetchingProducts)
            getListStatus();
        if (listCurStatus == listStatus.ready)
            return true;
        return false;
    }

    /**
     * Linear scan over real products; sku must be non-null because equals is called on it, and an
     * unmatched SKU gives none.
     */
    public static iapProducts productFromSKU(String sku) {
        for (int i = 0; i < kNumProducts; ++i)
            if (sku.equals(kProductSKUs[i]))
                return convertIntToProduct(i);
        return iapProducts.none;
    }

    /**
     * No bounds check: index must be between 0 and the last index of kProductSKUs.
     */
    public static String productIndexToSKU(final int index) {
        return kProductSKUs[index];
    }

    public static String productToSKU(iapProducts product) {
        int index = convertProductToInt(product);
        return kProductSKUs[index];
    }
    //endregion

    //region General IAP queries.

    public static void classInit() {
        // Guarded so the many callers can invoke it freely; only the first call resets state and
        // loads saved ownership.
        if (classIsInitialized)
            return;
        classIsInitialized = true;
        numActions = 0;
        for (int i = 0; i <= kMaxActions; ++i)
            pendingActions[i] = new iapAction();
        for (int i = 0; i < kNumProducts; ++i) {
            productOwned[i] = false;
            productPurchasePending[i] = false;
        }
        readPreferences(false);
    }

    public static boolean recommendAutoFetch() {
        // Lists are fetched automatically on Android.
        return (mySystem.platform == mySystem.platforms.android) ?
                true : false;
    }

    public static boolean recommendRestoreInUI() {
        // Restore is recommended in the UI on every platform except Android.
        return (mySystem.platform == mySystem.platforms.android) ?
                false : true;
    }

    //endregion

    //region For Application layer.

    // This effectively pops off any pending actions and advances to the next that is waiting.
    public static iapAction getPendingAction() {
        // Returns the front entry, moves the others down one slot, and parks the returned object
        // in the spare last slot. With A and B queued, it returns A, B moves to slot 0, and
        // numActions drops to 1. The returned object is reused by later processAction calls, so
        // read it before more actions arrive.
        classInit();
        if (numActions == 0)
            return null;
        iapAction result = pendingActions[0];
        for (int i = 0; i < kMaxActions; ++i)
            pendingActions[i] = pendingActions[i+1];
        pendingActions[kMaxActions] = result;
        --numActions;
        return result;
    }

    //endregion

    //region For internal use by classes in platform folder

    public static int convertProductToInt(iapProducts prod) {
        return prod.ordinal();
    }
    public static iapProducts convertIntToProduct(int prod) {
        // Example: 0 gives moreGames, while 1 (none's ordinal) or -1 gives none.
        if ((prod >= 0) && (prod < iapProducts.none.ordinal()))
            return iapProducts_values[prod];
        return iapProducts.none;
    }

    // This sets the result of fetching products list information.
    static void setListStatus(listStatus status, String message) {
        listCurStatus = status;
        // 'message' is currently unused.
    }

    // For purchase list management.
    public static listStatus getListStatus() {
        // Returns the status as it was on entry.
        listStatus resultStatus = listCurStatus;
        if (listCurStatus == listStatus.fetchingProducts) {
            listCurStatus = listStatus.fetchingProducts;
        }
        return resultStatus;
    }

    public static void beginFetchingProducts() {
        classInit();
        // Set before the asynchronous query so the getters return null until a result is recorded
        // through setListStatus.
        listCurStatus = listStatus.fetchingProducts;
        if (billingClient == null)
            billingClient = new myBillingClient();
        billingClient.querySkuDetailsAsync();
    }

    /**
     * Returns null when the list is not ready, for none, or when the billing client has no details
     * for the product; the three getters below follow the same rules.
     */
    public static String getDisplayName(iapProducts product) {
        if (false == listIsReady())
            return null;
        if (product == iapProducts.none)
            return null;
        SkuDetails skuDetails = billingClient.getProductDetails(product);
        if (skuDetails == null)
            return null;
        return skuDetails.getTitle();
    }

    public static String getDescription(iapProducts product) {
        if (false == listIsReady())
            return null;
        if (product == iapProducts.none)
            return null;
        SkuDetails skuDetails = billingClient.getProductDetails(product);
        if (skuDetails == null)
            return null;
        return skuDetails.getDescription();
    }

    public static String getPrice(iapProducts product) {
        if (false == listIsReady())
            return null;
        if (product == iapProducts.none)
            return null;
        SkuDetails skuDetails = billingClient.getProductDetails(product);
        if (skuDetails == null)
            return null;
        return skuDetails.getPrice();
    }

    public static String getCurrency(iapProducts product) {
        if (false == listIsReady())
            return null;
        if (product == iapProducts.none)
            return null;
        SkuDetails skuDetails = billingClient.getProductDetails(product);
        if (skuDetails == null)
            return null;
        return skuDetails.getPriceCurrencyCode();
    }

    /**
     * Every product is treated as non-consumable, so the owned-flag checks in prefsGetOwned and
     * prefsSetOwned always go through.
     */
    public static boolean isConsumable(iapProducts product) {
        return false;
    }

    /**
     * none has no slot in the pending array, so it is answered and set here without indexing.
     */
    public static boolean purchaseIsPending(iapProducts product) {
        if (product == iapProducts.none)
            return false;
        return productPurchasePending[convertProductToInt(product)];
    }

    public static void setPurchasePending(iapProducts product, boolean pending) {
        if (product == iapProducts.none)
            return;
        productPurchasePending[convertProductToInt(product)] = pending;
    }

    public static void clearPendingPurchase() {
        // Clears the pending flag of every product.
        for (int i = 0; i < kNumProducts; ++i)
            productPurchasePending[i] = false;
    }

    public static boolean purchaseIsInProgress() {
        return isProcessingPurchase;
    }

    /**
     * Does nothing while another purchase is in progress, for none, or when details are not yet
     * fetched; billingClient must already exist, so a fetch or purchase query has to have run
     * first.
     */
    public static void beginPurchase(iapProducts product) {
        if (isProcessingPurchase) {
            // Purchase is already being made. Ignore.
            return;
        }
        if (product == iapProducts.none) {
            // Shouldn't choke. Just return.
            return;
        }
        SkuDetails productDetails = billingClient.getProductDetails(product);
        if (productDetails == null) {
            // Product data was not retrieved -- couldn't purchase.
            return;
        }
        purchaseProduct = product;
        // Stays true until processAction records the outcome, which blocks any second purchase in
        // the meantime.
        isProcessingPurchase = true;
        billingClient.initiatePurchaseFlow(productDetails);
    }

    /**
     * A client that can't be built or queried is swallowed silently; a later call tries again
     * because billingClient stays null.
     */
    public static void beginGetPurchases(boolean manual) {
        classInit();
        if (billingClient == null) {
            try {
                billingClient = new myBillingClient();
            } catch (Exception e) {
                // Wasn't able to initiate billing client. Can't proceed.
                billingClient = null;
            }
        }
        if (billingClient != null) {
            try {
                billingClient.queryPurchases(manual);
            } catch (Exception e) {
                // Failures are ignored.
            }
        }
    }

    public static void processAction(iapActions action, iapProducts product, String description) {
        // When all kMaxActions (32) slots are in use, the new action is dropped, but the
        // in-progress flag is still cleared.
        if (numActions < kMaxActions) {
            pendingActions[numActions].product = product;
            pendingActions[numActions].action = action;
            pendingActions[numActions].description = description;
            ++numActions;
        }
        isProcessingPurchase = false;
    }

    //endregion

    //region Preference queries

    public static boolean prefsGetOwned(iapProducts product) {
        // Calls classInit so the first query loads saved ownership.
        classInit();
        // Consumables are never reported as owned.
        if ((product == iapProducts.none) || isConsumable(product))
            return false;
        return productOwned[convertProductToInt(product)];
    }

    public static void prefsSetOwned(iapProducts product, boolean owned) {
        classInit();
        if ((product == iapProducts.none) || isConsumable(product))
            return;
        // Writing only on change avoids needless preference rewrites and flushes.
        if (productOwned[convertProductToInt(product)] == owned)
            return;
        productOwned[convertProductToInt(product)] = owned;
        // Saves to the main entry and flushes right away, so an ownership change survives an
        // immediate exit.
        writePreferences(false, true);
    }

    //endregion

}
