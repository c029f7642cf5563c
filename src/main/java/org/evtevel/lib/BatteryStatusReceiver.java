/*
 * Reads each battery broadcast into Cocos2dxActivity's two static fields, which the receiver
 * writes directly by class name.
 */
package org.evtevel.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps Cocos2dxActivity's battery fields up to date: the level from 0 to 1 (-1 when unknown) and
 * the state as 0 unknown, 1 unplugged, 2 charging, 3 full.
 */
class BatteryStatusReceiver extends BroadcastReceiver {
    final Cocos2dxActivity activity;

    BatteryStatusReceiver(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is divided by the scale, so level 45 of scale 100 gives 0.45; a missing extra
        // (-1) or a scale of 0 gives -1 and avoids dividing by zero.
        Cocos2dxActivity.sBatteryLevel = (level < 0 || scale <= 0) ? -1.0f : (float) level / scale;

        switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                Cocos2dxActivity.sBatteryStatus = 2;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                Cocos2dxActivity.sBatteryStatus = 3;
                break;
            // Both on battery and plugged in but not charging count as unplugged, 1.
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                Cocos2dxActivity.sBatteryStatus = 1;
                break;
            // This also covers a broadcast without a status extra, which reads as
            // BATTERY_STATUS_UNKNOWN.
            default:
                Cocos2dxActivity.sBatteryStatus = 0;
                break;
        }
    }
}
