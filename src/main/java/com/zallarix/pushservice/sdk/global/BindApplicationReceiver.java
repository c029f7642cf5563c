/*
 * Receives a bind request from an application and registers the package named in its extra with
 * the global device manager.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BindApplicationReceiver extends BroadcastReceiver {
    private ZallarixPushService mPushService;

    public BindApplicationReceiver(ZallarixPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name comes from the intent extra and is passed on unchecked.
        mPushService.mGlobalDeviceManager.bindApplication(intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME"));
    }
}
