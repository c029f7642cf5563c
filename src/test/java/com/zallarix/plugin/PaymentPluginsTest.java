/*
 * Exercises the payment plugins the way the engine does. Each plugin is built by class name with
 * the activity as its Context, configured through a Hashtable of developer info, and asked to
 * query or pay. The results are read back as the lines the plugins report to the engine log. setUp
 * starts a new GameActivity and game server and records where the log ends, so engineGets searches
 * only this test's lines. Tests that expect the same line twice move logStart forward between
 * calls.
 */
package com.zallarix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStore;
import com.zallarix.e.PayHelperTest;
import com.zallarix.gameserver.GameServer;
import com.zallarix.m2kd.GameActivity;
import com.zallarix.m2kd.GameLauncher;
import com.zallarix.m2kd.R;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The payment plugins as the engine drives them, against the store, SDK and game server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPluginsTest {
    /**
     * Static because the static helpers publicKey and alipay's key encoding read it; reassigned
     * from PayHelperTest.keys in each setUp.
     */
    private static KeyPair keys;

    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GameServer server;
    private long logStart;

    @Before
    public void setUp() throws Exception {
        keys = PayHelperTest.keys();
        // a fresh game process: the Google Play plugin's statics as the class starts them
        IAPGooglePlay.isInitilized = false;
        IAPGooglePlay.base64EncodedPublicKey = "";
        controller = GameLauncher.start();
        activity = controller.get();
        server = new GameServer();
        // Taken after the launch, so the launch's own engine lines are never searched.
        logStart = GameLauncher.engineLogEnd();
    }

    @After
    public void tearDown() {
        server.stop();
        controller.pause().stop().destroy();
    }

    /** Creates the plugin as the engine does: by class name, with the activity as its Context. */
    private InterfaceIAP plugin(String name) throws Exception {
        // Each plugin must have a public constructor taking a Context; the given name is appended
        // to com.zallarix.plugin.
        return (InterfaceIAP) Class.forName("com.zallarix.plugin." + name).getConstructor(Context.class)
                .newInstance(activity);
    }

    private static Hashtable<String, String> info(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        // Arguments are read as key, value pairs, so the count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    /** Waits for the engine to be told line (a whole "engine: ..." line) and asserts it was. */
    private String engineGets(String line) throws Exception {
        // The trailing newline makes this a whole-line match, so a line that merely begins with
        // the expected text does not satisfy it.
        String log = GameLauncher.waitForEngineLog(logStart, "engine: " + line + "\n");
        assertTrue(log, log.contains("engine: " + line + "\n"));
        return log;
    }

    private void activityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult is protected on Activity, so it is invoked reflectively to deliver the
        // result the system would return for the request code.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
    }

    private static String publicKey() {
        // The X.509-encoded public key as a single Base64 line, the form the encodeKey entry
        // takes.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static String purchaseData(String sku) {
        // A purchase record as JSON; the product id also forms the purchase token, e.g. gem gives
        // token-gem, which the query result and the consume call both use.
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"com.zallarix.m2kd\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":0,\"purchaseState\":0,\"developerPayload\":\"ORDER-0\",\"purchaseToken\":\"token-"
                + sku + "\"}";
    }

    /** Puts the Play store stand-in, billing on, where PayHelper's bindService finds it. */
    private InAppBillingStore installStore() {
        Application app = activity.getApplication();
        InAppBillingStore store = new InAppBillingStore(app);
        // The component that billing binds to; the BIND intent filter lets resolution find it, and
        // the shadow hands the store object to whoever binds that component.
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(name, store);
        store.setBillingSupported(true);
        return store;
    }

    @Test
    public void googlePlayQueriesPaysUnpaidAndConsumes() throws Exception {
        InAppBillingStore store = installStore();
        String owned = purchaseData("gem");
        // Only gem is owned and signed with the test key, so the query returns a token and signed
        // data for gem and nulls for coin.
        store.setPurchase(owned, PayHelperTest.sign(owned));
        InterfaceIAP googlePlay = plugin("IAPGooglePlay");
        googlePlay.configDeveloperInfo(info("encodeKey", publicKey()));

        IAPGooglePlay.googlePlayQuery(new String[] {"gem", "coin"});
        // The lists follow query order; the signature and data appear with slashes and quotes
        // backslash-escaped because they are serialised inside a JSON object.
        engineGets("nativeGooglePlayQueryCallback(true, [gem, coin], [null, null], [token-gem, null], "
                + "[{\"signture\":\"" + PayHelperTest.sign(owned).replace("/", "\\/") + "\",\"data\":\""
                + owned.replace("\"", "\\\"") + "\"}, null])");

        googlePlay.payForProduct(info("productId", "coin", "order", "ORDER-1"));
        GameLauncher.waitForEngineLog(logStart, "GP:googleplay start buy!");
        // The purchase flow was launched for a result with request code 1001; the next line
        // answers that request as a cancellation.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activityResult(1001, Activity.RESULT_CANCELED, null);
        // A cancelled purchase reaches the engine with status 2; across these tests 0 pairs with
        // success, 1 with failures and 2 with cancellations.
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPGooglePlay, 2, Cancel:resultCode:-1005resultMsg:User canceled.)");

        IAPGooglePlay.googlePlayConsume(new String[] {"gem"}, new String[] {"token-gem"});
        engineGets("nativeGooglePlayConsumeCallback(true, consume success!)");

        // the game reopened in the same process (Back, then the icon): the store still answers
        controller.pause().stop().destroy();
        controller = GameLauncher.start();
        activity = controller.get();
        // Re-read because the second launch writes its own engine lines.
        logStart = GameLauncher.engineLogEnd();
        plugin("IAPGooglePlay").configDeveloperInfo(info("encodeKey", publicKey()));
        IAPGooglePlay.googlePlayQuery(new String[] {"coin"});
        // coin was never bought, since its pay was cancelled, so every entry for it comes back
        // null.
        engineGets("nativeGooglePlayQueryCallback(true, [coin], [null], [null], [null])");
    }

    @Test
    public void googlePlayErrors() throws Exception {
        InterfaceIAP googlePlay = plugin("IAPGooglePlay");
        // A raw Hashtable holding an Integer: reading it as a String fails, and the plugin reports
        // a ClassCastException to the engine log instead of throwing.
        Hashtable wrong = new Hashtable();
        wrong.put("encodeKey", 42);
        googlePlay.configDeveloperInfo(wrong);
        String log = GameLauncher.waitForEngineLog(logStart, "Developer info is wrong");
        assertTrue(log, log.contains("engine: nativeLogToEngine(DY_IAP:Developer info is wrong:java.lang.ClassCastException"));
        IAPGooglePlay.googlePlayQuery(new String[] {"gem"});
        // The failed configuration leaves the plugin uninitialised, so the query fails with an
        // error text and empty lists.
        engineGets("nativeGooglePlayQueryCallback(false, [plugin not init or key is null!], [], [], [])");

        googlePlay.configDeveloperInfo(info("encodeKey", publicKey()));
        // Without an order key the pay is rejected as a parameter error with status 1.
        googlePlay.payForProduct(info("productId", "gem"));
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPGooglePlay, 1, DY_IAP:params error)");

        // no Play store on the device
        googlePlay.payForProduct(info("productId", "gem", "order", "ORDER-1"));
        // No billing service was installed in this test, so the client cannot be reached and the
        // pay ends as not installed.
        engineGets("nativeLogToEngine(DY_IAP:payForProduct-->GP init error:not install client!)");
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPGooglePlay, 1, Not Installed)");
    }

    /**
     * Trade details that the plugin receives Base64-encoded in tradeInfo; the signed order must
     * end with exactly this text.
     */
    private static final String TRADE = "&out_trade_no=\"M2KD100001\"&total_fee=\"6.00\"";

    private InterfaceIAP alipay() throws Exception {
        InterfaceIAP alipay = plugin("IAPAlipay");
        // The private key is passed PKCS#8-encoded as one Base64 line.
        alipay.configDeveloperInfo(info("AlipayPartner", "2088", "AlipaySeller", "pay@m2kd",
                "AlipayRsaPrivate", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP),
                "AlipayPublic", "-"));
        return alipay;
    }

    private static Hashtable<String, String> product(String tradeInfo) {
        return info("tradeInfo", tradeInfo, "productName", "Gems", "productDesc", "60 gems");
    }

    @Test
    public void alipayOrderIdPayUnpaidAndAccountCheck() throws Exception {
        InterfaceIAP alipay = alipay();
        alipay.setDebugMode(true);

        alipay.getOrderId(server.getUrl() + "/alipay/orderid");
        // The server's JSON reply is first passed to the engine as it came; code 0 then yields
        // success, with msg as the order id.
        engineGets("nativePayResultGetInfo({\"code\":0,\"msg\":\"M2KD100001\"}, msg)");
        engineGets("nativeOnGetOrderIdResult(com/zallarix/plugin/IAPAlipay, true, M2KD100001)");

        alipay.payForProduct(product(Base64.encodeToString(TRADE.getBytes("UTF-8"), Base64.NO_WRAP)));
        // The pay ends as a cancellation with status 2, and the progress dialog it opened must be
        // closed again.
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPAlipay, 2, Cancel)");
        Dialog paying = ShadowDialog.getLatestDialog();
        assertTrue(paying instanceof ProgressDialog);
        assertFalse(paying.isShowing());
        // what went to Alipay: the order, signed with the developer's private key
        String signed = null;
        // The plugin logs each string it signed under the IAPAlipay tag; the last such line is
        // kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IAPAlipay")) {
            if (item.msg.startsWith("java:signStr is:")) {
                signed = item.msg.substring("java:signStr is:".length());
            }
        }
        // Splits at &sign=": the part before it is the order that was signed, and the part after
        // it is the quoted, URL-encoded signature.
        String order = signed.substring(0, signed.indexOf("&sign=\""));
        assertTrue(order, order.startsWith("partner=\"2088\"&seller_id=\"pay@m2kd\"&subject=\"Gems\"&body=\"60 gems\""));
        assertTrue(order, order.endsWith(TRADE));
        assertTrue(signed, signed.endsWith("\"&sign_type=\"RSA\""));
        // order.length() + 7 skips the seven characters of &sign=" to reach the signature, which
        // ends at the next quote.
        String sign = signed.substring(order.length() + 7, signed.indexOf('"', order.length() + 7));
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(keys.getPublic());
        check.update(order.getBytes("UTF-8"));
        // The signature is URL-decoded, then Base64-decoded, and verified with the matching public
        // key over exactly the order text.
        assertTrue(check.verify(Base64.decode(URLDecoder.decode(sign, "UTF-8"), Base64.DEFAULT)));

        ((IAPAlipay) alipay).check();
        engineGets("nativeLogToEngine(DYIAP:Alipay-->checkAccountIfExist : false)");
    }

    @Test
    public void alipayErrors() throws Exception {
        InterfaceIAP alipay = alipay();
        // The server replies with code 5 instead of 0, so the plugin reports a failure that
        // carries that code.
        server.setOrderIdErrorCode(5);
        alipay.getOrderId(server.getUrl() + "/alipay/orderid");
        engineGets("nativeOnGetOrderIdResult(com/zallarix/plugin/IAPAlipay, false, get orderID error! errorCode:5)");
        logStart = GameLauncher.engineLogEnd();
        // A path the server does not serve ends in the network-error text.
        alipay.getOrderId(server.getUrl() + "/alipay/none");
        engineGets("nativeOnGetOrderIdResult(com/zallarix/plugin/IAPAlipay, false, GetOrderID:Network error)");

        alipay.payForProduct(product(""));
        // Empty tradeInfo is rejected with status 1 before any signing.
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPAlipay, 1, Error,tradeInfo is null or \" \"!)");

        // a private key that is no key: the order can't be signed
        alipay.configDeveloperInfo(info("AlipayRsaPrivate", "bm8ga2V5"));
        // The trade info is valid here, so the failure comes from signing alone.
        alipay.payForProduct(product(Base64.encodeToString(TRADE.getBytes("UTF-8"), Base64.NO_WRAP)));
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPAlipay, 1, DY_IAP:Sign Order ID error!)");
    }

    @Test
    public void unionPayAsksToInstallItsPluginAndReportsTheResult() throws Exception {
        InterfaceIAP unionPay = plugin("IAPUnionPay");
        unionPay.configDeveloperInfo(info("payMode", "00"));

        // Runs the prompt twice, answering with each button; the negative button carries the
        // confirm label and the positive one the cancel label.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            logStart = GameLauncher.engineLogEnd();
            // Without the payment app installed, the engine gets status 1 and an install prompt
            // follows.
            unionPay.payForProduct(info("", "201907011234"));
            engineGets("nativeOnPayResult(com/zallarix/plugin/IAPUnionPay, 1, No Installed)");
            // The dialog is posted to the main looper, so the looper is idled before the dialog is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            ShadowAlertDialog shown = shadowOf(dialog);
            assertEquals(activity.getString(R.string.title_hint), shown.getTitle().toString());
            assertEquals(activity.getString(R.string.union_msg_install), shown.getMessage().toString());
            assertEquals(activity.getString(button == DialogInterface.BUTTON_NEGATIVE ? R.string.dialog_confirm
                    : R.string.dialog_cancel), dialog.getButton(button).getText().toString());
            dialog.getButton(button).performClick();
            // Idled again so the dismissal runs; the dialog must be closed whichever button was
            // pressed.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }

        // Request code 10 with the pay_result extra: cancel maps to status 2 and fail maps to
        // status 1.
        activityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPUnionPay, 2, Cancel)");
        activityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPUnionPay, 1, pay failed!)");
    }

    private Hashtable<String, String> cardPayment(String path) {
        // requestUrl picks the server path; dataInfo holds the card fields that the plugin
        // encrypts with encodeKey.
        return info("requestUrl", server.getUrl() + path, "actionInfo", "action=pay&orderId=M2KD100001",
                "dataInfo", "cardNo=123&cardPwd=456&money=10");
    }

    @Test
    public void shenZhouFuPaysThroughTheGameServer() throws Exception {
        InterfaceIAP shenZhouFu = plugin("IAPShenZhouFu");
        shenZhouFu.configDeveloperInfo(info("encodeKey", "12345678"));

        shenZhouFu.payForProduct(cardPayment("/szf/pay"));
        // Encryption goes through the engine: the log shows the card data and the key handed to
        // nativeStrDesEncrypt.
        engineGets("nativeStrDesEncrypt(cardNo=123&cardPwd=456&money=10, 12345678)");
        // Before setPaid, the server's answer leads to error code 101.
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPShenZhouFu, 1, Shenzhoufu error code:101)");
        // The query sent is actionInfo followed by a data field, which is empty here.
        assertEquals("action=pay&orderId=M2KD100001&data=", server.getLastQuery());

        server.setPaid(true);
        shenZhouFu.payForProduct(cardPayment("/szf/pay"));
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPShenZhouFu, 0, pay success!)");
    }

    @Test
    public void shenZhouFuWithoutNetworkOrServer() throws Exception {
        InterfaceIAP shenZhouFu = plugin("IAPShenZhouFu");
        shenZhouFu.configDeveloperInfo(info("encodeKey", "12345678"));
        shenZhouFu.payForProduct(cardPayment("/szf/none"));
        // An unserved path fails with Network error.
        engineGets("nativeOnPayResult(com/zallarix/plugin/IAPShenZhouFu, 1, Network error)");

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as disconnected Wi-Fi; the plugin must then fail before it
        // encrypts, as the log check below confirms.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        logStart = GameLauncher.engineLogEnd();
        shenZhouFu.payForProduct(cardPayment("/szf/pay"));
        String log = engineGets("nativeOnPayResult(com/zallarix/plugin/IAPShenZhouFu, 1, Network unreachable!)");
        assertFalse(log, log.contains("nativeStrDesEncrypt"));
    }
}
