/*
 * Implements InterfaceAnalytics for an Adwords conversion plugin. configDeveloperInfo stores the
 * conversion id found under the appId key. Session start, session stop and event logging each hand
 * a task object holding this plugin to PluginWrapper.runOnMainThread, so the task can read the
 * plugin's fields on the main thread. The Activity and the debug flag are static, so the most
 * recently built instance and the last setDebugMode call apply to every instance. The session
 * calls refuse to queue work while no Activity is stored.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

public class AnalyticsAdwords implements InterfaceAnalytics {
    static Activity activity = null;
    private static boolean debugEnabled = false;
    public String conversionId = "";
    private final String appIdKey = "appId";
    private final String labelKey = "label";
    private final String valueKey = "value";
    private final String repeatableKey = "isRepeatable";

    private final int zeroValue = 0;
    private final int oneValue = 1;

    public AnalyticsAdwords(Context context) {
        // The cast throws ClassCastException if the context is not an Activity.
        activity = (Activity)context;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("initDeveloperInfo invoked " + cpInfo.toString());
        try {
            // Hashtable.get returns null for a missing key, which leaves conversionId null rather
            // than empty.
            conversionId = cpInfo.get(appIdKey);
        } catch (Exception e) {
            LogE("Developer info is wrong!", e);
            Cocos2dxHelper
                    .nativeLogToEngine("DY_AnalyticsAdwords:Developer info is wrong:" + e.toString());
        }
    }

    @Override
    public void startSession() {
        if (null == activity) {
            Cocos2dxHelper.nativeLogToEngine("AnalyticsAdwords-->startSession:mContext is null!");
            return;
        }
        PluginWrapper.runOnMainThread(new AdwordsConversionRunnable(this));
    }

    @Override
    public void stopSession() {
        if (null == activity) {
            Cocos2dxHelper.nativeLogToEngine("AnalyticsAdwords-->stopSession:mContext is null!");
            return;
        }
        PluginWrapper.runOnMainThread(new AdwordsStopSessionTask(this));
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
        LogD("AnalyticsAdwords-->logEvent:paramMap:" + paramMap.toString());
        // Unlike the session calls, this queues the task without checking that an Activity is
        // stored.
        PluginWrapper.runOnMainThread(new AdwordsLogEventTask(this, paramMap));
    }

    @Override
    public void setDebugMode(boolean debug) {
        debugEnabled = debug;
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public String getPluginVersion() {
        return "";
    }

    /**
     * Output is dropped unless setDebugMode(true) was called, while LogE logs whatever the flag.
     */
    public static void LogD(String msg) {
        if (debugEnabled) {
            Log.d("AnalyticsAdwords", msg);
        }
    }

    public static void LogE(String msg, Exception e) {
        Log.e("AnalyticsAdwords", msg, e);
        e.printStackTrace();
    }

}
