/*
 * Listens for ACTION_HEADSET_PLUG broadcasts and keeps the owning AudioClient's headset flag and
 * speakerphone routing in step. Plugging in turns the speaker off, and unplugging restores the
 * client's loud-speaker choice.
 */
package com.zallarix.mobile.audioclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class HeadsetPlugReceiver extends BroadcastReceiver {
    final AudioClient audioClient;

    HeadsetPlugReceiver(AudioClient client) {
        audioClient = client;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            if (intent.hasExtra("state")) {
                // A state of 1 means plugged in and 0 means unplugged. The default of -1 matches
                // neither branch, so nothing changes.
                if (intent.getIntExtra("state", -1) == 1) {
                    if (intent.getIntExtra("microphone", -1) == 1) {
                        Log.d(AudioClient.TAG, "headset with microphone connected");
                    } else {
                        Log.d(AudioClient.TAG, "headset without microphone connected");
                    }
                    audioClient.mIsHeadsetOn = true;
                    audioClient.mAudioManager.setSpeakerphoneOn(false);
                } else if (intent.getIntExtra("state", -1) == 0) {
                    Log.d(AudioClient.TAG, "headset disconnected");
                    audioClient.mIsHeadsetOn = false;
                    // Restores the client's own preference; for example, mIsLoudSpeaker false
                    // leaves the speakerphone off after unplugging.
                    audioClient.mAudioManager.setSpeakerphoneOn(audioClient.mIsLoudSpeaker);

                }
            }
        }
    }
}
