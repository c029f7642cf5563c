/*
 * On each alarm it takes a partial wake lock and asks Paho to send a ping if one is due. The lock
 * is released when the ping succeeds or fails, at once when no ping is sent, or by its timeout.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

/**
 * The ping alarm fired: sends the keep-alive ping, awake until it is answered (at most
 * MAX_WAKE_LOCK_HOLD_TIME seconds).
 */
public class AlarmReceiver extends BroadcastReceiver {
    private ClientComms mComms;
    private PowerManager.WakeLock mWakeLock;

    public AlarmReceiver(ZallarixPushService pushService, ClientComms comms) {
        mComms = comms;
        mWakeLock = ((PowerManager) pushService.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ZallarixPush:ping");
        // Not reference counted, so a single release ends the lock however many alarms acquired
        // it.
        mWakeLock.setReferenceCounted(false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The timeout releases the lock even if the ping callback never fires; for example, 30
        // seconds becomes 30000 ms.
        mWakeLock.acquire(PushSettings.MAX_WAKE_LOCK_HOLD_TIME * 1000L);
        IMqttToken token = mComms.checkForActivity(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                onDestroy();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                onDestroy();
            }
        });
        // A null token means no ping was sent, so no callback will come and the lock is released
        // now.
        if (token == null) {
            onDestroy();
        }
    }

    public void onDestroy() {
        // Checked first because the timeout may already have released the lock.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
