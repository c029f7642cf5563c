/*
 * Forwards an intent to a push service instead of broadcasting it. Requests go to this app's own
 * RequestService, and responses go to ResponseService in the package the intent names. Both copies
 * take the extras, set FLAG_INCLUDE_STOPPED_PACKAGES and carry the original action in the
 * BROADCAST_ACTION extra. If the response service is missing, not exported or refused by the
 * system, the original intent is broadcast instead; a failed request start is only logged.
 */
package com.zallarix.pushservice.sdk.shared;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zallarix.pushservice.sdk.ResponseService;
import com.zallarix.pushservice.sdk.global.RequestService;

import org.slf4j.Logger;

public class BroadcastUtil {
    private static final Logger mLogger = LogProxy.getLogger(BroadcastUtil.class);

    public static void sendBroadcastRequestAsService(Context context, Intent intent) {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, RequestService.class);
        serviceIntent.setPackage(context.getPackageName());
        serviceIntent.putExtras(intent.getExtras());
        serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The new intent has no action of its own, so the receiving service reads the original
        // action from this extra.
        serviceIntent.putExtra("BROADCAST_ACTION", intent.getAction());

        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
            mLogger.error("Cannot start push service.", e);
        }
    }

    public static void sendBroadcastResponseAsService(Context context, Intent intent) {
        Intent serviceIntent = new Intent();
        // The incoming intent must have its package set, because that package is the app whose
        // ResponseService gets the copy.
        serviceIntent.setComponent(new ComponentName(intent.getPackage(), ResponseService.class.getName()));
        serviceIntent.putExtras(intent.getExtras());
        serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        serviceIntent.putExtra("BROADCAST_ACTION", intent.getAction());
        PackageManager pm = context.getPackageManager();
        try {
            // getServiceInfo throws NameNotFoundException when that app declares no such service.
            // A non-exported service is turned into the same exception so that both cases reach
            // the broadcast fallback.
            if (!pm.getServiceInfo(serviceIntent.getComponent(), 0).exported) {
                mLogger.error("ResponseService is not exported and cannot be called. Now will fallback to broadcast approach.");
                throw new PackageManager.NameNotFoundException("ResponseService is not exported.");
            }
            context.startService(serviceIntent);
        } catch (PackageManager.NameNotFoundException | IllegalStateException | SecurityException e) {
            // Fallback, also when the system refuses the start, sends the original intent unchanged
            // as a broadcast.
            context.sendBroadcast(intent);
        }
    }
}
