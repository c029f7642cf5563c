/*
 * Analytics plugin that keeps the app id from developer info and posts session and event tasks to
 * the main thread through PluginWrapper. The Activity and debug flag are static, so all instances
 * share them. startSession and stopSession report to the engine instead of posting when no
 * Activity is set.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

/**
 * InMobi 分析插件的统计方法集合类
 *
 */
public class InMobiAnalytics implements InterfaceAnalytics {
    /**
     * Static, so each new instance replaces the Activity seen by every instance.
     */
    static Activity activity = null;
    private static boolean debugMode = false;

    /**
     * 应用id
     */
    public String conversionId = "";

    /**
     * 传递应用id的Key
     */
    private final String appIdKey = "appId";

    public InMobiAnalytics(Context context) {
        // The context must be an Activity, or this cast throws.
        activity = (Activity) context;
    }

    public static void LogD(String msg) {
        // Only debug messages are gated; LogE always logs.
        if (debugMode) {
            Log.d("AdwardsTracing", msg);
        }
    }

    public static void LogE(String msg, Exception e) {
        Log.e("AdwardsTracing", msg, e);
        e.printStackTrace();
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // A null cpInfo throws here, before the try block.
        LogD("initDeveloperInfo invoked " + cpInfo.toString());

        // Hashtable.get returns null for a missing appId, leaving conversionId null rather than
        // throwing.
        try {
            /**应用id **/
            conversionId = cpInfo.get(appIdKey);
        } catch (Exception e) {
            LogE("Developer info is wrong!", e);
            Cocos2dxHelper.nativeLogToEngine("InMobiAnalytics:Developer info is wrong:" + e.toString());
        }
    }

    @Override
    public String getPluginVersion() {
        return "";
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public void logEvent(String eventName, Hashtable<String, String> paramMap) {
        // The posted task reports the event's parameters; the conversion call has no place for eventName.
        LogD("InMobiAnalytics-->logEvent:paramMap:" + paramMap.toString());
        // Unlike the session methods, this posts without checking that an Activity is set.
        PluginWrapper.runOnMainThread(new LogEventTask(this, paramMap));
    }

    @Override
    public void setDebugMode(boolean mode) {
        // Static, so the flag applies to every instance.
        debugMode = mode;
    }

    @Override
    public void startSession() {
        if(activity == null) {
            Cocos2dxHelper.nativeLogToEngine("InMobiAnalytics-->startSession:mContext is null!");
        } else {
            PluginWrapper.runOnMainThread(new StartSessionTask(this));
        }
    }

    @Override
    public void stopSession() {
        if(activity == null) {
            Cocos2dxHelper.nativeLogToEngine("InMobiAnalytics-->stopSession:mContext is null!");
        } else {
            PluginWrapper.runOnMainThread(new StopSessionTask(this));
        }
    }
}
