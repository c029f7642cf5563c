/*
 * Collects up to 100 running services from the system, joins their component names into one string
 * and reports it to native code; if the ActivityManager is missing, it reports failure with an
 * empty string.
 */
package org.evtevel.lib;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

final class RunningServicesThread extends Thread {
    public void run() {
        String str = "";
        ActivityManager manager = (ActivityManager) Cocos2dxHelper.activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> servicelist = manager.getRunningServices(100);
            int size = servicelist.size();

            for (ActivityManager.RunningServiceInfo info : servicelist) {
                str += info.service;
                // size is nonzero whenever the loop body runs, so every name, the last one
                // included, is followed by a semicolon; two services give a;b;.
                if (size != 0) {
                    str += ";";
                }
            }

            Cocos2dxHelper.nativeGetServiceNamesCallback(true, str);
        } else {
            Cocos2dxHelper.nativeGetServiceNamesCallback(false, "");
        }
    }
}
