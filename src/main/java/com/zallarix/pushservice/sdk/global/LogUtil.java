package com.zallarix.pushservice.sdk.global;

import android.util.Log;

/**
 * Debug output of the push service, written only when PushSettings.DEBUG is set.
 */
class LogUtil {
    /**
     * Callers still build the message string when DEBUG is off.
     */
    static void printLog(String msg) {
        if (PushSettings.DEBUG) {
            Log.d("ZallarixPush", msg);
        }
    }
}
