/*
 * Implements InterfaceIAP for a server-side pay request. payForProduct reads a request URL, an
 * action string and a data string from the product map. It DES-encrypts the data through the
 * native engine helper with the configured key, URL-encodes the result and sends a GET through
 * DYUtility.runAsync, where ShenZhouFuPayCallback receives the response. Failures before the
 * request report code 1 through payResult, which logs to the engine and forwards to IAPWrapper
 * using the static instance. getOrderId does nothing.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

import com.evtevel.extend.DYUtility;

public class IAPShenZhouFu implements InterfaceIAP{
    
    private static Activity activity = null;
    private static IAPShenZhouFu instance = null;
    private static boolean debugEnabled = false;
    
    /**
     * This field belongs to the instance, unlike the static activity, so the configured instance
     * must be the one that pays.
     */
    private String encodeKey = "";
    
    public IAPShenZhouFu(Context context) {
        activity = (Activity)context;
        instance = this;
    }
    
    public static void LogE(String msg, Exception e) {
        Log.e("", msg, e);
        e.printStackTrace();
    }

    public static void LogD(String msg) {
        if (debugEnabled) {
            Log.d("", msg);
        }
    }
    
    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // only the keys are logged, the values hold the encryption key
        LogD("initDeveloperInfo invoked " + cpInfo.keySet().toString());
        try {
            encodeKey = cpInfo.get("encodeKey");
        } catch (Exception e) {
            LogE("Developer info is wrong!", e);
            Cocos2dxHelper
                    .nativeLogToEngine("DY_IAP:Developer info is wrong!:" + e.toString());
        }
        
    }
    
    @Override
    public void payForProduct(Hashtable<String, String> productInfo) {
        if (!DYUtility.isNetworkAvailable(activity)) {
            payResult(1, "Network unreachable!");
            return;
        }

        LogD("DY_IAP:payForProduct invoked " + productInfo.toString());
        String requestUrl = null;
        String actionInfo = null;
        String dataInfo = null;
        try{
            requestUrl = productInfo.get("requestUrl");
            actionInfo = productInfo.get("actionInfo");
            // Keys missing from the map give null rather than reaching the catch.
            dataInfo = productInfo.get("dataInfo");
        } catch(Exception e){
            Cocos2dxHelper.nativeLogToEngine("DY_IAP:Get Product info parse error:" + e.toString());
            payResult(1, "Get Product info parse error!");
            return;
        }
        
        LogD("request params before encode:" + dataInfo);
        // des 加密
        dataInfo = Cocos2dxHelper.nativeStrDesEncrypt(dataInfo, encodeKey);

        LogD("request params after DES encode:" + dataInfo);

        // url 编码
        try {
            // Encoding the encrypted text keeps reserved characters from breaking the query
            // string. UTF-8 support is required of every Java platform.
            dataInfo = URLEncoder.encode(dataInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Cocos2dxHelper.nativeLogToEngine("DY_IAP:encode error!");
            payResult(1, "encode error!");
            return;
        }
        
        LogD("RequestURL:" + requestUrl);
        LogD("request params after URL encode:" + dataInfo);
        
        // The query is actionInfo followed by &data= and the encoded data. For example, actionInfo
        // act=pay with data abc%3D gives act=pay&data=abc%3D.
        DYUtility.runAsync(requestUrl, actionInfo + "&data=" + dataInfo,
                "GET", 13, new ShenZhouFuPayCallback(this));
    }

    @Override
    public void getOrderId(String url) {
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
        
        Cocos2dxHelper.nativeLogToEngine("" + result
                + " msg : " + msg);
        IAPWrapper.notifyPayResult(instance, result, msg);
    }

}
