/*
 * Android service that creates an AudioClient on demand, only when none exists, returns a new
 * ServiceAdapter built from itself on each bind, and stops the client's call when the service is
 * destroyed.
 */
package com.zallarix.mobile.audioclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zallarix.core.ServiceAdapter;

public class MyService extends Service {

    public AudioClient audioClient;

    public MyService() {
    }

    @Override
    public void onCreate() {
        Log.e("ALLTAG", "MyService onCreate");
        super.onCreate();


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ALLTAG", "MyService onStartCommand");
        // START_NOT_STICKY tells the system not to restart this service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("ALLTAG", "MyService onDestroy");
        super.onDestroy();
        // Clearing the field after stopCall lets a later createAudioClient build a fresh client.
        if (audioClient != null) {
            audioClient.stopCall();
            audioClient = null;
        }
    }

    final void ensureAudioClient() {
        if (audioClient == null) {
            createAudioClient();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceAdapter(this);
    }

    public void createAudioClient() {
        if (audioClient == null) {
            // The field is assigned before initAudioClient runs, so a throwing init leaves a
            // non-null, uninitialized client that later calls will not replace.
            audioClient = new AudioClient(this);
            audioClient.initAudioClient();
            Log.d("ALLTAG", "Service init audioclient");
        }
    }
}
