/*
 * Single receiver, registered at runtime by ZallarixPushService, that routes broadcasts by action
 * to dedicated handlers. The handlers cover app binding, ping-wake alarms, connectivity and retry
 * events, group join and quit requests, and package installs. The constructor registers this
 * receiver with two filters and builds every handler except the alarm one. AlarmReceiver is
 * supplied later through setAlarmReceiver.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zallarix.pushservice.sdk.shared.LogProxy;

import org.slf4j.Logger;

public class PushServiceSideReceiver extends BroadcastReceiver {

    private ZallarixPushService mZallarixPushService;

    private BindApplicationReceiver mBindApplicationReceiver;

    private ConnectionChangeReceiver mConnectionChangeReceiver;

    private QuitGroupReceiver mQuitGroupReceiver;

    private JoinGroupReceiver mJoinGroupReceiver;

    private NewAppInstalledReceiver mNewAppInstalledReceiver;

    /**
     * This may stay null; onReceive and onDestroy both check for that.
     */
    private AlarmReceiver mAlarmReceiver;

    private static Logger mLogger = LogProxy.getLogger(PushServiceSideReceiver.class);

    public void setAlarmReceiver(AlarmReceiver alarmReceiver) {
        mAlarmReceiver = alarmReceiver;
    }

    public PushServiceSideReceiver(ZallarixPushService zallarixPushService) {
        mZallarixPushService = zallarixPushService;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION");
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE");

        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.RETRY_NETWORK");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.JOIN_GROUPS");
        intentFilter.addAction("com.zallarix.pushservice.sdk.action.QUIT_GROUPS");

        IntentFilter packageIntentFilter = new IntentFilter();
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI. A filter that declares a data scheme does
        // not match intents without data, such as the connectivity and custom actions, so package
        // events need a filter of their own.
        packageIntentFilter.addDataScheme("package");

        mZallarixPushService.registerReceiver(this, intentFilter);
        // Registering the same receiver again adds the second filter, so one onReceive serves
        // both.
        mZallarixPushService.registerReceiver(this, packageIntentFilter);

        mBindApplicationReceiver = new BindApplicationReceiver(mZallarixPushService);
        mConnectionChangeReceiver = new ConnectionChangeReceiver(mZallarixPushService);
        mJoinGroupReceiver = new JoinGroupReceiver(mZallarixPushService);
        mQuitGroupReceiver = new QuitGroupReceiver(mZallarixPushService);
        mNewAppInstalledReceiver = new NewAppInstalledReceiver(mZallarixPushService);
    }

    public void unregisterReceiver() {
        // A single unregister call removes both registrations made in the constructor.
        mZallarixPushService.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions not listed below fall through the switch with no effect.
        switch (intent.getAction()) {
            case "com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION":
                mBindApplicationReceiver.onReceive(context, intent);
                break;
            case "com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE":
                if (mAlarmReceiver != null) {
                    // Ping wakes that arrive before setAlarmReceiver are dropped.
                    mAlarmReceiver.onReceive(context, intent);
                }
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
            // Connectivity changes, screen-on and the retry alarm all go to the same
            // connection-change handling.
            case Intent.ACTION_SCREEN_ON:
            case "com.zallarix.pushservice.sdk.action.RETRY_NETWORK":
                mConnectionChangeReceiver.onReceive(context, intent);
                break;
            case "com.zallarix.pushservice.sdk.action.JOIN_GROUPS":
                mJoinGroupReceiver.onReceive(context,intent);
                break;
            case "com.zallarix.pushservice.sdk.action.QUIT_GROUPS":
                mQuitGroupReceiver.onReceive(context,intent);
                break;

            //Listen to this event for app update.
            case Intent.ACTION_PACKAGE_ADDED:
                mNewAppInstalledReceiver.onReceive(context, intent);
                break;
        }

    }

    public void onDestroy() {
        this.unregisterReceiver();

        if (mAlarmReceiver != null) {
            // The alarm receiver is shut down only after this receiver is unregistered, so no
            // further ping wake reaches it afterwards.
            mAlarmReceiver.onDestroy();
        }
    }
}
