/*
 * Implements InterfaceIAP for Alipay. configDeveloperInfo loads the partner, seller and RSA keys
 * into static fields, and getOrderId fetches an order over HTTP. payForProduct validates the
 * product map, Base64-decodes tradeInfo and builds the quoted key=value order string, which it
 * hands to an AlipaySignTask on the main thread. Results go back through notifyOrderIdResult and
 * notifyPayResult, which forward to IAPWrapper using the static instance, so a plugin must be
 * constructed before either is called. The constructor also queues an IAPAlipayTask on the main
 * thread.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import org.evtevel.lib.Cocos2dxHelper;

import com.evtevel.extend.DYUtility;

public class IAPAlipay implements InterfaceIAP {

    /**
     * The credentials are static, so every instance shares the values from the last configuration.
     */
    public static String PARTNER = "";
    public static String SELLER = "";
    public static String RSA_PRIVATE = "";
    public static String RSA_ALIPAY_PUBLIC = "";
    static Activity activity = null;
    static IAPAlipay instance = null;
    private static boolean debugEnabled = false;

    /**
     * Static and created by initHandler as an AlipayResultHandler; it stays null until that runs.
     */
    static Handler handler = null;
    ProgressDialog progressDialog = null;

    protected static void logError(String msg, Exception e) {
        Log.e("IAPAlipay", msg, e);
        e.printStackTrace();
    }

    protected static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("IAPAlipay", msg);
        }
    }

    public IAPAlipay(Context context) {
        activity = (Activity)context;
        instance = this;
        PluginWrapper.runOnMainThread(new IAPAlipayTask(this));
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // only the keys are logged, the values hold the private key
        logDebug("initDeveloperInfo invoked " + cpInfo.keySet().toString());
        // Keys missing from the map leave the matching field null.
        try {
            PARTNER = cpInfo.get("AlipayPartner");
            SELLER = cpInfo.get("AlipaySeller");
            RSA_PRIVATE = cpInfo.get("AlipayRsaPrivate");
            RSA_ALIPAY_PUBLIC = cpInfo.get("AlipayPublic");
        } catch (Exception e) {
            logError("Developer info is wrong!", e);
            Cocos2dxHelper
                    .nativeLogToEngine("DY_IAP:Developer info is wrong!:" + e.toString());
        }
    }

    @Override
    public void getOrderId(String url) {
        logDebug("java:getOrderId!");
        // The method, a timeout-like int and the callback are passed straight to
        // DYUtility.runAsync, and the response reaches AlipayOrderCallback together with this
        // plugin.
        DYUtility.runAsync(url, "", "GET", 13, new AlipayOrderCallback(this));
    }

    public static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date) + (new Random().nextInt());

        return key.substring(0, 15);
    }

    @Override
    public void payForProduct(Hashtable<String, String> productInfo) {
        logDebug("java:payForProduct");
        // The network check comes first, so nothing is logged or parsed while offline. Code 1 is
        // the failure code passed to notifyPayResult throughout this file.
        if (!DYUtility.isNetworkAvailable(activity)) {
            notifyPayResult(1, "Network unreachable!");
            return;
        }

        Cocos2dxHelper
                .nativeLogToEngine("DY_IAP:payForProduct invoked " + productInfo.toString());

        String tradeInfo = null;
        String productName = null;
        String productDesc = null;

        try {
            tradeInfo = productInfo.get("tradeInfo");
            productName = productInfo.get("productName");
            productDesc = productInfo.get("productDesc");
        } catch (Exception e) {
            Cocos2dxHelper.nativeLogToEngine("DY_IAP:Get Product info parse error:" + e.toString());
            notifyPayResult(1, "Get Product info parse error!");
            return;
        }

        // The required fields are checked in order, and the first missing or empty one ends the
        // call with code 1. For example, a map with tradeInfo but no productName reports the
        // productName error.
        if (tradeInfo == null || tradeInfo.length() == 0) {
            Cocos2dxHelper.nativeLogToEngine("DY_IAP:Error,tradeInfo is null or \" \"!");
            notifyPayResult(1, "Error,tradeInfo is null or \" \"!");
            return;
        }

        if (productName == null || productName.length() == 0) {
            Cocos2dxHelper.nativeLogToEngine("DY_IAP:Error,productName is null or \" \"!");
            notifyPayResult(1, "Error,productName is null or \" \"!");
            return;
        }

        if (productDesc == null || productDesc.length() == 0) {
            Cocos2dxHelper.nativeLogToEngine("DY_IAP:Error,productDesc is null or \" \"!");
            notifyPayResult(1, "Error,productDesc is null or \" \"!");
            return;
        }
        // The decoded bytes become a String in the platform default charset, and a null result or
        // an empty string both end with the decode error.
        byte[] tradeInfoBytes = com.evtevel.extend.Base64.decode(tradeInfo);
        String plain = null;
        if (tradeInfoBytes != null) {
            plain = new String(tradeInfoBytes);
        }
        if (plain == null || plain.length() == 0) {
            Cocos2dxHelper.nativeLogToEngine("DY_IAP:Decode orderID error!");
            notifyPayResult(1, "Decode orderID error!");
            return;
        }

        // plain is appended right after the last quoted value, so the decoded tradeInfo must begin
        // with its own & separator. For example, plain &total_fee="1" yields
        // ...&_input_charset="utf-8"&total_fee="1".
        String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER
                + "\"&subject=\"" + productName + "\"&body=\"" + productDesc
                + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"" + plain;
        logDebug("java:orderInfo is:" + orderInfo);

        // Signing and the SDK call are left to AlipaySignTask on the main thread.
        PluginWrapper.runOnMainThread(new AlipaySignTask(this, orderInfo));
    }

    @Override
    public void setDebugMode(boolean debug) {
        debugEnabled = debug;
    }

    @Override
    public String getSDKVersion() {
        return "15.0.1";
    }

    @Override
    public String getPluginVersion() {
        return "";
    }

    /**
     * Runs AlipayAccountCheckTask on a new background thread, not on the main thread.
     */
    public void check() {
        Runnable checkRunnable = new AlipayAccountCheckTask(this);

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /**
     * creates the handler for the pay results
     */
    static void initHandler() {
        handler = new AlipayResultHandler();
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    final String getSignType() {
        // Returns the sign type in the same quoted key="value" form as the order string fields.
        return "sign_type=\"RSA\"";
    }

    /**
     * dismiss the progress dialog and clear it
     */
    void dismissProgressDialog() {
        try {
            // The null check makes repeated calls harmless, and clearing the field means a later
            // call does nothing. Exceptions from dismiss are only printed.
            if (progressDialog != null) {

                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void notifyOrderIdResult(boolean success, String result) {
        Cocos2dxHelper.nativeLogToEngine("DYIAP:Alipay Get Order Id : " + success);
        // Uses the static instance, so the result is reported for the most recently built plugin.
        IAPWrapper.notifyOrderIdResult(instance, success, result);
    }

    static void notifyPayResult(int result, String msg) {
        // The dialog is dismissed before reporting, so every failure path in payForProduct also
        // closes it. This line throws NullPointerException if no IAPAlipay has been constructed.
        instance.dismissProgressDialog();
        Cocos2dxHelper.nativeLogToEngine("DY_IAP:Alipay result : " + result + " msg : "
                + msg);
        IAPWrapper.notifyPayResult(instance, result, msg);
    }
}
