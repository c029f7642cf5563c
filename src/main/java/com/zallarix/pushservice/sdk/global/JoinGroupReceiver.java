/*
 * Receives a broadcast listing group ids under the JOIN_GROUP_IDS extra and records them through
 * the service's device manager. It asks the connection manager to reload groups only when at least
 * one id was new.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.shared.LogProxy;

import java.util.Arrays;

import org.slf4j.Logger;

public class JoinGroupReceiver extends BroadcastReceiver {
    private static final Logger mLogger = LogProxy.getLogger(JoinGroupReceiver.class);
    private ZallarixPushService mPushService;

    public JoinGroupReceiver(ZallarixPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] joinGroups = intent.getStringArrayExtra("JOIN_GROUP_IDS");
        mLogger.info("New joinGroup request from Application received: " + Arrays.toString(joinGroups));
        // joinGroups returns false for a missing extra or for ids that are all known, so no reload
        // happens then.
        if (mPushService.mGlobalDeviceManager.joinGroups(joinGroups)) {
            mPushService.mPushConnectionManager.reloadGroup();
        }
    }
}
