/*
 * Implements InterfaceIAP for UnionPay. configDeveloperInfo stores a pay mode, and payForProduct
 * takes a transaction number from the product map and passes it with the Activity and pay mode to
 * com.f.a_2.a. When that call returns PLUGIN_NOT_INSTALLED or PLUGIN_NEED_UPGRADE, an install
 * dialog task is queued on the main thread and the engine is told the payment failed. Other return
 * values are only logged.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

import com.evtevel.extend.DYUtility;

public class IAPUnionPay implements InterfaceIAP {
    
    static Activity activity = null;
    private static IAPUnionPay instance = null;
    private String payMode = "";
    
    /**
     * Return codes of the pay call, of which payForProduct tests only the two failure codes.
     */
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;

    public IAPUnionPay(Context context) {
        activity = (Activity)context;
        instance = this;
    }

    private static boolean debugEnabled = false;

    protected static void logError(String msg, Exception e) {
        Log.e("IAPUnionPay", msg, e);
        e.printStackTrace();
    }

    protected static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("IAPUnionPay", msg);
        }
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        logDebug("initDeveloperInfo invoked " + cpInfo.toString());
        try {
            payMode = cpInfo.get("payMode");
        } catch(Exception e) {
            logError("Developer info is wrong!", e);
            Cocos2dxHelper.nativeLogToEngine("DY_IAP:Developer info is wrong!:" + e.toString());
        }
    }
    
    @Override
    public void getOrderId(String url) {
    }
    
    @Override
    public void payForProduct(Hashtable<String, String> productInfo) {

        if (!DYUtility.isNetworkAvailable(activity)) {
            payResult(1, "Network unreachable!");
            return;
        }

        logDebug("DY_IAP:payForProduct invoked " + productInfo.toString());
        String tn = null;
        try{
            tn = productInfo.get("");
        }catch(Exception e) {
            Cocos2dxHelper.nativeLogToEngine("DY_IAP:Get pay info parse error:" + e.toString());
            payResult(1, "Get pay info parse error!");
            return;
        }
     // 支付
        int ret = com.f.a_2.a(activity, null, null, tn, payMode);

        // 提示需要下载或升级控件
        if (ret == PLUGIN_NOT_INSTALLED || ret == PLUGIN_NEED_UPGRADE) {
            logDebug("DY_IAP:plugin not found or need upgrade!!!");
            // The dialog is shown on the main thread, while failure code 1 is reported at once
            // without waiting for the user.
            PluginWrapper.runOnMainThread(new UnionPayInstallDialogTask(this));
            payResult(1,"No Installed");
        }
        // Logged for every return value, including the not-installed case.
        logDebug("DY_IAP:pay result:" + ret);
    }

    @Override
    public void setDebugMode(boolean debug) {
         debugEnabled = debug;
    }

    @Override
    public String getSDKVersion() {
        return "2.1.5";
    }

    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }
    
    public static void payResult(int result, String msg) {
        Cocos2dxHelper.nativeLogToEngine("DY_IAP:UnionPay result : " + result + " msg : " + msg);
        IAPWrapper.notifyPayResult(instance, result, msg);
    }
}
