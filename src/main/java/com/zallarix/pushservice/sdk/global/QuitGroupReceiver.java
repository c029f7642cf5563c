/*
 * Takes an application's request to leave groups, logs the group ids and asks the device manager
 * to drop them.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.shared.LogProxy;

import java.util.Arrays;

import org.slf4j.Logger;

public class QuitGroupReceiver extends BroadcastReceiver {
    private static final Logger mLogger = LogProxy.getLogger(QuitGroupReceiver.class);
    private ZallarixPushService mPushService;

    public QuitGroupReceiver(ZallarixPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] quitGroups = intent.getStringArrayExtra("QUIT_GROUP_IDS");
        mLogger.info("New quitGroup request from Application received: " + Arrays.toString(quitGroups));
        // Group subscriptions are reloaded only when quitGroups returns true, so a request that
        // changes nothing leaves the connection alone.
        if (mPushService.mGlobalDeviceManager.quitGroups(quitGroups)) {
            mPushService.mPushConnectionManager.reloadGroup();
        }
    }
}
