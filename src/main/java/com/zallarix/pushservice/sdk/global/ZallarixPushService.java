package com.zallarix.pushservice.sdk.global;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push service (started by PushServiceStarter): registers the device with the push server,
 * keeps the MQTT connection and tells each bound application its device id.
 */
public class ZallarixPushService extends Service {
    GlobalDeviceManager mGlobalDeviceManager;
    PushConnectionManager mPushConnectionManager;
    PushServiceSideReceiver mPushServiceSideReceiver;
    // applications that asked to bind before the device data was ready
    final List<String> queuedBindingApplicationPackages = new CopyOnWriteArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The managers come before the side receiver and the connection start, which reach them
        // through this service. The connection starts last, once all three exist.
        mGlobalDeviceManager = new GlobalDeviceManager(this);
        mPushConnectionManager = new PushConnectionManager(this);
        mPushServiceSideReceiver = new PushServiceSideReceiver(this);
        mPushConnectionManager.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A system restart after START_STICKY brings a null intent and binds nothing.
        if (intent != null && intent.hasExtra("BIND_APPLICATION_PACKAGE_NAME")) {
            mGlobalDeviceManager.bindApplication(intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME"));
        }
        return START_STICKY;
    }

    /**
     * Another application hosts the push service from now on: starts it there and stops here.
     */
    void shouldStopSelf(String packageName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, ZallarixPushService.class.getName()));
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The other host is started before this one stops.
        startService(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        mPushServiceSideReceiver.onDestroy();
        mPushConnectionManager.onDestroy();
        super.onDestroy();
    }
}
