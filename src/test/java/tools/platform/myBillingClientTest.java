package tools.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rendering.platform.myFile;

// The "More Games" product through myIAP, answered by the billing stand-in.
@RunWith(RobolectricTestRunner.class)
public class myBillingClientTest {

    private static final myIAP.iapProducts kProduct = myIAP.iapProducts.moreGames;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        myFile.theContext = activity;
        myPrefs.classInit(activity);
        BillingClient.testSetOwned("more_games", false);
        while (myIAP.getPendingAction() != null) ;
    }

    /**
     * Expects exactly one queued action, and no more.
     */
    private static void assertAction(myIAP.iapActions action, myIAP.iapProducts product) {
        myIAP.iapAction pending = myIAP.getPendingAction();
        assertEquals(action, pending.action);
        assertEquals(product, pending.product);
        assertNull(myIAP.getPendingAction());
    }

    @Test
    public void fetchedProductHasNameDescriptionAndPrice() {
        myIAP.beginFetchingProducts();

        assertEquals(myIAP.listStatus.ready, myIAP.getListStatus());
        assertEquals(BillingClient.kStandInTitle, myIAP.getDisplayName(kProduct));
        assertEquals(BillingClient.kStandInDescription, myIAP.getDescription(kProduct));
        assertEquals(BillingClient.kStandInPrice, myIAP.getPrice(kProduct));
        assertNull(myIAP.getDisplayName(myIAP.iapProducts.none));
    }

    @Test
    public void unpaidPurchaseAndRestoreLeaveNothingOwned() {
        myIAP.beginFetchingProducts();
        myIAP.beginPurchase(kProduct);

        myIAP.iapAction pending = myIAP.getPendingAction();
        assertEquals(myIAP.iapActions.purchaseError, pending.action);
        assertEquals(kProduct, pending.product);
        assertEquals(BillingClient.kMsgNoBilling, pending.description);
        assertFalse(myIAP.purchaseIsInProgress());
        assertFalse(myIAP.prefsGetOwned(kProduct));

        // An automatic check that finds nothing stays quiet; one the user asked for tells the
        // user, with no product.
        myIAP.beginGetPurchases(false);
        assertNull(myIAP.getPendingAction());
        myIAP.beginGetPurchases(true);
        assertAction(myIAP.iapActions.messageToUser, myIAP.iapProducts.none);
        assertFalse(myIAP.prefsGetOwned(kProduct));
    }

    @Test
    public void testPurchaseIsOwnedUntilRefunded() {
        myIAP.beginFetchingProducts();
        BillingClient.testSetOwned("more_games", true);
        myIAP.beginPurchase(kProduct);

        assertAction(myIAP.iapActions.purchaseFromUI, kProduct);
        assertTrue(myIAP.prefsGetOwned(kProduct));
        assertTrue(myPrefs.newReadString("products", "").contains("pogames"));

        // Already known: an automatic check says nothing, a restore asked for confirms it.
        myIAP.beginGetPurchases(false);
        assertNull(myIAP.getPendingAction());
        myIAP.beginGetPurchases(true);
        assertAction(myIAP.iapActions.restoreFromUI, kProduct);

        BillingClient.testSetOwned("more_games", false);
        // Once no longer owned, even an automatic check revokes it and clears it from prefs.
        myIAP.beginGetPurchases(false);

        assertAction(myIAP.iapActions.revokeOwnership, kProduct);
        assertFalse(myIAP.prefsGetOwned(kProduct));
        assertFalse(myPrefs.newReadString("products", "").contains("pogames"));
    }
}
