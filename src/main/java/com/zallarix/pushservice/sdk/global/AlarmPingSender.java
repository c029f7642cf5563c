package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.shared.IntentActions;

import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

/**
 * Paho's keep-alive pings on alarms, so they go out while the device sleeps: the alarm broadcasts
 * ACTION_PING_WAKE, which PushServiceSideReceiver hands to the AlarmReceiver set here.
 */
class AlarmPingSender implements MqttPingSender {
    private ZallarixPushService mPushService;
    private ClientComms mComms;
    private PendingIntent mPingIntent;

    AlarmPingSender(ZallarixPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void init(ClientComms comms) {
        mComms = comms;
    }

    @Override
    public void start() {
        Intent intent = new Intent(IntentActions.ACTION_PING_WAKE);
        intent.setPackage(mPushService.getPackageName());
        // one alarm per client: stopping a replaced client leaves its successor's alarm alone
        mPingIntent = PendingIntent.getBroadcast(mPushService, System.identityHashCode(this), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // start must follow init: the alarm receiver and the first schedule both use mComms.
        mPushService.mPushServiceSideReceiver.setAlarmReceiver(new AlarmReceiver(mPushService, mComms));
        // The first ping is one keep-alive interval away, in milliseconds like schedule's
        // argument.
        schedule(mComms.getKeepAlive());
    }

    @Override
    public void stop() {
        alarmManager().cancel(mPingIntent);
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        // A single alarm, not repeating: each ping waits for the next schedule call. RTC_WAKEUP
        // wakes a sleeping device; a keep-alive of 60000 fires 60 s from now.
        alarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInMilliseconds, mPingIntent);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mPushService.getSystemService(Context.ALARM_SERVICE);
    }
}
