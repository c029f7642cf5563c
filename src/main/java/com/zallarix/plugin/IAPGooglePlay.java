/*
 * Implements InterfaceIAP for Google Play billing through a shared PayHelper. payForProduct checks
 * productId and order, stores them in static fields and queues a GooglePlayInitTask on the main
 * thread. initAndCallFunc lazily creates the PayHelper from the configured public key and starts
 * its setup with a GooglePlayInitCallback that carries the requested function code and sku arrays.
 * query, queryAll, consume and buy then use that helper. Their results return to the engine
 * through payResult, googlePlayQueryCallback or the native consume callback. All of this state is
 * static, so every call sees the last constructed plugin and the last stored order.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;

import com.zallarix.e.PayHelper;
import com.evtevel.extend.DYUtility;

public class IAPGooglePlay implements InterfaceIAP {

    static Activity activity = null;
    private static IAPGooglePlay instance = null;
    
    public static PayHelper payHelper = null;
    /**
     * initAndCallFunc refuses every function while this key is empty.
     */
    public static String base64EncodedPublicKey = "";
    /**
     * Set by payForProduct and read later by buy, so a second payForProduct call before buy runs
     * replaces the pending product.
     */
    static String productId = null;
    private static String orderId = null;
    
    public static boolean isInitilized = false;

    private static boolean debugEnabled = false;

    public static void LogE(String msg, Exception e) {
        Log.e("IAPGooglePlay", msg, e);
        e.printStackTrace();
    }

    public static void LogD(String msg) {
        if (debugEnabled) {
            Log.d("IAPGooglePlay", msg);
        }
    }

    public IAPGooglePlay(Context context) {
        activity = (Activity)context;
        instance = this;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("initDeveloperInfo invoked " + cpInfo.toString());
        try {
            base64EncodedPublicKey = cpInfo.get("encodeKey");
        } catch (Exception e) {
            LogE("Developer info is wrong!", e);
            Cocos2dxHelper
                    .nativeLogToEngine("DY_IAP:Developer info is wrong:" + e.toString());
        }
    }

    @Override
    public void getOrderId(String url) {
    }

    @Override
    public void payForProduct(Hashtable<String, String> productInfo) {
        // Offline calls fail at once with code 1 and store nothing.
        if (!DYUtility.isNetworkAvailable(activity)) {
            payResult(1, "Network unreachable!");
            return;
        }

        LogD("DY_IAP:payForProduct invoked " + productInfo.toString());

        try {
            productId = productInfo.get("productId");
            orderId = productInfo.get("order");
            // Both values must be present and non-empty, or the call fails with code 1. The static
            // fields have already been overwritten by the time this fails.
            if (productId == null || orderId == null
                    || productId.length() == 0 || orderId.length() == 0) {
                payResult(1, "DY_IAP:params error");
                return;
            }
        } catch (Exception e) {
            payResult(1, "Get Product info parse error:" + e.toString());
            return;
        }
        PluginWrapper.runOnMainThread(new GooglePlayInitTask(this));
    }
    
    
    /**
     * When no Activity or key is set, it reports failure in the form each function expects.
     * Queries get a one-element sku array holding the message plus empty arrays, consume gets the
     * native callback, and buy gets pay code 1. Otherwise it creates the PayHelper once, reuses it
     * on later calls, and starts setup with the type and sku arrays for GooglePlayInitCallback.
     */
    public static void initAndCallFunc(final int type, String[] skus,
            String[] needSkus) {
        if (activity == null || base64EncodedPublicKey.length() <= 0) {
            switch (type) {
                case IAPGooglePlay.FUNCTION_QUERY:
                case IAPGooglePlay.FUNCTION_QUERY_ALL:
                    googlePlayQueryCallback(false, new String[] { "plugin not init or key is null!" }, new String[0], new String[0], new String[0]);
                    break;
                case IAPGooglePlay.FUNCTION_CONSUME:
                    Cocos2dxHelper.nativeGooglePlayConsumeCallback(false, "plugin not init or key is null!");
                    break;
                case IAPGooglePlay.FUNCTION_BUY:
                    payResult(1, "plugin not init or key is null!");
                    break;
                default:
                    break;
            }
            return;
        }
        
        if (payHelper == null)
        {
            payHelper = new PayHelper(activity.getApplicationContext(), base64EncodedPublicKey);
            // Debug logging is switched on here regardless of setDebugMode.
            payHelper.setDebugLogging(true);
        }
        
        payHelper.startSetup(new GooglePlayInitCallback(type, skus, needSkus));
    }
    
    /**
     * Function codes that initAndCallFunc switches on when setup cannot run.
     */
    public static final int FUNCTION_QUERY = 0;
    public static final int FUNCTION_QUERY_ALL = 1;
    public static final int FUNCTION_CONSUME = 2;
    public static final int FUNCTION_BUY = 3;

    public static void googlePlayQuery(final String[] skus) {
        PluginWrapper.runOnMainThread(new GooglePlayQueryTask(skus));
    }
    
    public static void query(final String[] skus) {
        ArrayList<String> skulist = new ArrayList<String>();
        for (int i = 0; i < skus.length; ++i)
            skulist.add(skus[i]);
        // payHelper must already exist, as it does after initAndCallFunc has run.
        payHelper.queryInventory(skulist, new GooglePlayQueryCallback());
    }
    
    public static void queryAll() {
        payHelper.queryInventoryWithoutSkus(new GooglePlayQueryCallback());
    }
    
    
    public static void googlePlayConsume(String[] skus, String[] needSkus) {
        PluginWrapper.runOnMainThread(new GooglePlayConsumeTask(skus, needSkus));
    }
    
    public static void consume(String[] skus, String[] needSkus) {
        ArrayList<String> skuList = new ArrayList<String>();
        ArrayList<String> needSkusList = new ArrayList<String>();
        // needSkus is read at the same index as skus, so it must be at least as long, and each sku
        // is paired with the token at its position. For example, skus {a, b} and needSkus {t1, t2}
        // give the pairs a/t1 and b/t2.
        for (int i = 0; i < skus.length; ++i) {
            skuList.add(skus[i]);
            needSkusList.add(needSkus[i]);
        }
        
        Cocos2dxHelper.LogToEngine("google play start consume!sku size is:" + skuList.size() + ";token size is:" + needSkusList.size());
        
        if (payHelper == null) {
            // Reports failure to the engine instead of calling into a helper that setup never
            // created.
            Cocos2dxHelper.nativeGooglePlayConsumeCallback(false, "GP:payHelper is null!");
        } else {
            payHelper.consumeProducts(skuList, needSkusList, new GooglePlayConsumeCallback());
        }
            
    }
    
    
    
    public static void buy() {
        Cocos2dxHelper.LogToEngine("GP:googleplay start buy!");
        
        // Uses the productId and orderId stored by the last payForProduct call, with
        // Cocos2dxActivity.REQUEST_CODE_GOOGLEPLAY as the request code.
        payHelper.purchase(activity, productId, Cocos2dxActivity.REQUEST_CODE_GOOGLEPLAY, orderId,
        new GooglePlayPayCallback());
    }

    @Override
    public void setDebugMode(boolean debug) {
        debugEnabled = debug;
    }

    @Override
    public String getSDKVersion() {
        return "3.2";
    }

    @Override
    public String getPluginVersion() {
        return "3.2";
    }

    public static void payResult(int result, String msg) {
        // Forwards with the static instance, and IAPWrapper moves the delivery to the GL thread.
        IAPWrapper.notifyPayResult(instance, result, msg);
    }
    
    
    
    public static void googlePlayQueryCallback(boolean success, String[] skus,
            String[] jsons, String[] showPrices, String[] prices) {
        // Query results reach the engine on the GL thread, not on the caller's thread.
        PluginWrapper.runOnGLThread(new GooglePlayQueryResultTask(success, skus, jsons, showPrices, prices));
    }

}
