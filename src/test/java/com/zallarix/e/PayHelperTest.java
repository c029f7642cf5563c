/*
 * Tests PayHelper's setup, inventory query, consume and purchase flows against InAppBillingStore.
 * The store is registered as the bound Google Play billing service, and purchase data is signed
 * with a test RSA key whose public half PayHelper verifies against. Every listener callback goes
 * to one Recorder, which keeps the last event name and its data. await polls the main looper until
 * an event arrives, so each test resets got.event before starting a new request.
 */
package com.zallarix.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStore;
import com.zallarix.e.billing.BillingError;
import com.zallarix.e.billing.Purchase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PayHelper as the Google Play plugin drives it, against the billing store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    /**
     * Static so that one key pair is generated per JVM and shared by every test and by sign.
     */
    private static KeyPair keys;

    private Application app;
    private InAppBillingStore store;
    private PayHelper payHelper;
    private final Recorder got = new Recorder();

    /** The test's own key pair (made once): purchases are signed with it, PayHelper checks with it. */
    public static KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 1024-bit RSA key.
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        return keys;
    }

    @Before
    public void setUp() throws Exception {
        keys();
        app = RuntimeEnvironment.getApplication();
        store = new InAppBillingStore(app);
        // PayHelper receives the public key as single-line Base64 of its encoded form.
        payHelper = new PayHelper(app, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        payHelper.setDebugLogging(true);
    }

    /** Puts the store where the helper's bindService finds Google Play's billing service. */
    private void installStore() {
        // A service with this name and a BIND intent filter lets the helper's intent resolve. The
        // shadow then hands back the store as the bound binder.
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(name, store);
    }

    private void setUpBilling() {
        installStore();
        // Billing support is turned on before setup starts, so setup succeeds.
        store.setBillingSupported(true);
        payHelper.startSetup(got);
        await("setupSucceeded");
        // Cleared so the next await waits for a fresh event rather than seeing setupSucceeded.
        got.event = null;
    }

    /**
     * Builds the purchase JSON the store returns. For example, data("gem", "ORDER-1") has
     * productId gem, developerPayload ORDER-1 and purchaseToken token-gem.
     */
    private static String data(String sku, String payload) {
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"com.zallarix.m2kd\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":0,\"purchaseState\":0,\"developerPayload\":\"" + payload
                + "\",\"purchaseToken\":\"token-" + sku + "\"}";
    }

    /**
     * Signs the UTF-8 bytes of the JSON with SHA1withRSA and returns single-line Base64. A
     * signature over any other string fails verification.
     */
    public static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds. Each round idles the main
     * looper, because results may be posted there from other threads.
     */
    private void await(String event) {
        for (int i = 0; i < 500 && got.event == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (got.event == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Fails if no event arrived in time (null) or if a different event came first.
        assertEquals(event, got.event);
    }

    @Test
    public void setupReportsTheStoreAnswer() {
        installStore();
        payHelper.startSetup(got);
        // The store does not support billing yet, so setup fails with code -2 and the store's
        // response 3.
        await("setupFailed");
        assertEquals(-2, got.code);
        assertEquals(3, ((BillingError) got.result).getResponse());

        got.event = null;
        store.setBillingSupported(true);
        payHelper.startSetup(got);
        await("setupSucceeded");
    }

    @Test
    public void setupWithoutBillingServiceFailsAndLeavesRequestsUninited() {
        // No billing service is installed, so setup fails with -3.
        payHelper.startSetup(got);
        await("setupFailed");
        assertEquals(-3, got.code);

        got.event = null;
        payHelper.queryInventoryWithoutSkus(got);
        // After a failed setup, requests fail with -1.
        await("queryFailed");
        assertEquals(-1, got.code);
    }

    @Test
    public void queryWithAndWithoutSkus() throws Exception {
        setUpBilling();
        store.setPurchase(data("gem", "ORDER-1"), sign(data("gem", "ORDER-1")));

        // The list stays in request order, and purchases runs parallel to it: gem is owned, coin
        // gets null.
        payHelper.queryInventory(new ArrayList<String>(Arrays.asList("gem", "coin")), got);
        await("queryFinished");
        assertEquals(Arrays.asList("gem", "coin"), got.skus);
        assertEquals("token-gem", got.purchases.get(0).getToken());
        assertEquals(data("gem", "ORDER-1"), got.purchases.get(0).getData());
        assertNull(got.purchases.get(1));

        got.event = null;
        payHelper.queryInventoryWithoutSkus(got);
        await("queryFinished");
        // Without SKUs, only owned products are listed.
        assertEquals(Arrays.asList("gem"), got.skus);
        assertEquals("gem", got.purchases.get(0).getSku());
    }

    @Test
    public void queryLeavesOutAPurchaseWhoseSignatureFails() throws Exception {
        setUpBilling();
        // The signature is over different data, so verification fails and the purchase is left
        // out.
        store.setPurchase(data("gem", "ORDER-1"), sign(data("coin", "ORDER-1")));

        payHelper.queryInventoryWithoutSkus(got);
        await("queryFinished");
        assertEquals(0, got.skus.size());
    }

    @Test
    public void consumeReportsOneResultPerPurchase() throws Exception {
        setUpBilling();
        store.setPurchase(data("gem", "ORDER-1"), sign(data("gem", "ORDER-1")));

        // Tokens run parallel to SKUs. gem is consumed (null error), while coin with an empty
        // token fails with -1007.
        payHelper.consumeProducts(new ArrayList<String>(Arrays.asList("gem", "coin")),
                new ArrayList<String>(Arrays.asList("token-gem", "")), got);
        await("consumeFinished");
        assertNull(got.errors.get(0));
        assertEquals(-1007, got.errors.get(1).getResponse());

        got.event = null;
        // The consumed gem no longer shows up in the inventory.
        payHelper.queryInventoryWithoutSkus(got);
        await("queryFinished");
        assertEquals(0, got.skus.size());
    }

    /** Starts a purchase of gem for ORDER-1 and returns the activity result the store's screen gives. */
    private void buyAndReturn(int resultCode, String data, String signature) {
        setUpBilling();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The purchase launches the store's intent sender with request code 1001. No listener
        // event fires until the activity result comes back.
        payHelper.purchase(activity, "gem", 1001, "ORDER-1", got);
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertNull(got.event);

        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
        // handleActivityResult claims the result, returning true, because 1001 matches the pending
        // purchase.
        assertEquals(true, payHelper.handleActivityResult(1001, resultCode, result));
    }

    @Test
    public void purchaseWithAGoodSignatureSucceeds() throws Exception {
        buyAndReturn(Activity.RESULT_OK, data("gem", "ORDER-1"), sign(data("gem", "ORDER-1")));
        await("purchaseSucceeded");
        assertEquals("token-gem", got.purchase.getToken());
    }

    @Test
    public void purchaseWithABadSignatureFails() throws Exception {
        // The data is fine but the signature is over ORDER-2, so the purchase fails with -4 and
        // response -1003.
        buyAndReturn(Activity.RESULT_OK, data("gem", "ORDER-1"), sign(data("gem", "ORDER-2")));
        await("purchaseFailed");
        assertEquals(-4, got.code);
        assertEquals(-1003, ((BillingError) got.result).getResponse());
    }

    @Test
    public void purchaseCanceledByTheUser() {
        // A cancelled result gives -4 with response -1005.
        buyAndReturn(Activity.RESULT_CANCELED, null, null);
        await("purchaseFailed");
        assertEquals(-4, got.code);
        assertEquals(-1005, ((BillingError) got.result).getResponse());
    }

    @Test
    public void purchaseOfAnotherOrderFailsTheCheck() throws Exception {
        // The data is validly signed but carries ORDER-2 while ORDER-1 was requested, which gives
        // -6.
        buyAndReturn(Activity.RESULT_OK, data("gem", "ORDER-2"), sign(data("gem", "ORDER-2")));
        await("purchaseFailed");
        assertEquals(-6, got.code);
    }

    @Test
    public void purchaseOfAnOwnedItemAndRequestsDuringAFlow() throws Exception {
        setUpBilling();
        store.setPurchase(data("gem", "ORDER-1"), sign(data("gem", "ORDER-1")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // gem is already owned, so buying it again fails with -5 without launching the store.
        payHelper.purchase(activity, "gem", 1001, "ORDER-2", got);
        await("purchaseFailed");
        assertEquals(-5, got.code);

        got.event = null;
        // The coin purchase leaves a flow open, so the query started during it fails with -3.
        payHelper.purchase(activity, "coin", 1001, "ORDER-3", got);
        payHelper.queryInventoryWithoutSkus(got);
        await("queryFailed");
        assertEquals(-3, got.code);
    }

    /**
     * Each callback overwrites event and only the fields it carries. Fields from earlier callbacks
     * remain, so tests check only the ones matching the awaited event.
     */
    private static class Recorder implements SetupListener, QueryListener, ConsumeListener, PurchaseListener {
        String event;
        int code;
        Object result;
        ArrayList<String> skus;
        ArrayList<Purchase> purchases;
        ArrayList<BillingError> errors;
        Purchase purchase;

        public void onSetupSucceeded() {
            event = "setupSucceeded";
        }

        public void onSetupFailed(int errorCode, Object result) {
            event = "setupFailed";
            code = errorCode;
            this.result = result;
        }

        public void onQueryFinished(ArrayList<String> productIds, ArrayList<Purchase> purchases) {
            event = "queryFinished";
            skus = productIds;
            this.purchases = purchases;
        }

        public void onQueryFailed(int errorCode, Object result) {
            event = "queryFailed";
            code = errorCode;
        }

        public void onConsumeFinished(ArrayList<String> productIds, ArrayList<String> purchaseTokens,
                ArrayList<BillingError> results) {
            event = "consumeFinished";
            errors = results;
        }

        public void onConsumeFailed(int errorCode, Object error) {
            event = "consumeFailed";
            code = errorCode;
        }

        public void onPurchaseSucceeded(Purchase p) {
            event = "purchaseSucceeded";
            purchase = p;
        }

        public void onPurchaseRejected(String productId, String orderId) {
            event = "purchaseRejected";
        }

        public void onPurchaseFailed(int errorCode, Object result, String productId, String orderId) {
            event = "purchaseFailed";
            code = errorCode;
            this.result = result;
        }
    }
}
