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
        Intent i = new Intent();
        i.setClass(context, RequestService.class);
        i.setPackage(context.getPackageName());
        // Copies every extra of the caller's intent; the original action is carried separately in
        // BROADCAST_ACTION because the explicit service intent has no action of its own.
        i.putExtras(intent.getExtras());
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        i.putExtra("BROADCAST_ACTION", intent.getAction());

        try {
            context.startService(i);
        } catch (Exception e) {
            mLogger.error("Cannot start push service.", e);
        }
    }

    public static void sendBroadcastResponseAsService(Context context, Intent intent) {
        Intent i = new Intent();
        // Targets the ResponseService class inside the package named by the incoming intent, so
        // that intent must have its package set.
        i.setComponent(new ComponentName(intent.getPackage(), ResponseService.class.getName()));
        i.putExtras(intent.getExtras());
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        i.putExtra("BROADCAST_ACTION", intent.getAction());
        PackageManager pm = context.getPackageManager();
        try {
            // A service that is not exported cannot be started from another app, so it is treated
            // like a missing one and handled by the broadcast fallback below.
            if (!pm.getServiceInfo(i.getComponent(), 0).exported) {
                mLogger.error("ResponseService is not exported and cannot be called. Now will fallback to broadcast approach.");
                throw new PackageManager.NameNotFoundException("ResponseService is not exported.");
            }
            context.startService(i);
        } catch (PackageManager.NameNotFoundException | IllegalStateException | SecurityException e) {
            // Fallback, also when the system refuses the start, sends the original intent unchanged
            // as a broadcast.
            context.sendBroadcast(intent);
        }
    }
}
