package org.evtevel.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.deviceinfo.DeviceInfoHelper;

/**
 * Receives the one answer to a device info request, stops listening and hands the answer to the
 * activity.
 */
class MessageResultReceiver extends BroadcastReceiver {
    final Cocos2dxActivity activity;

    MessageResultReceiver(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregisters before anything else, so a later broadcast never reaches a receiver that has
        // already answered. The activity must have registered this same instance.
        this.activity.unregisterReceiver(this);
        // A missing success extra reads as failure, and a missing info extra arrives as null.
        this.activity.handleDeviceInfo(intent.getBooleanExtra(DeviceInfoHelper.EXTRA_SUCCESS, false),
                intent.getStringExtra(DeviceInfoHelper.EXTRA_INFO));
    }
}
