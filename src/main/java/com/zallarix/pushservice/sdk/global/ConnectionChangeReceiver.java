package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Network change, screen on or the retry alarm: connects again unless connected or connecting.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private ZallarixPushService mPushService;

    public ConnectionChangeReceiver(ZallarixPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected: every broadcast this receiver gets leads to the same retry.
        mPushService.mPushConnectionManager.retryConnection();
    }
}
