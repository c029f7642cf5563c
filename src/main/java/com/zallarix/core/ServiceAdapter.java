/*
 * Forwards each ServiceBase call to the audio client held in the shared MyService's audioClient
 * field. Most methods first check that audioClient is non-null, and do nothing or return a
 * fallback value when it is null. stopCall sets the field to null, so until a call is started
 * again, queries return null, -1 or 0 and setters are ignored. startCallForGame and setLogPath
 * instead call createAudioClient and then use audioClient directly, so they depend on that call
 * leaving the field set. resumeCall picks between resuming the existing client and starting a
 * fresh call with the same arguments.
 */
package com.zallarix.core;

import android.util.Log;

import com.zallarix.mobile.audioclient.MyService;
import com.zallarix.speech.core.MyHashMap;

import java.util.HashMap;

public class ServiceAdapter extends ServiceBase {

    /**
     * The adapter keeps no call state of its own; audioClient lives on this shared service and may
     * be replaced or cleared by other code using the same service.
     */
    final MyService service;

    public ServiceAdapter(MyService service) {this.service = service;}

    // 获取所有好友的说话级别
    @Override
    public MyHashMap getAllFriendSpeakLevel() {
        // Stays null when there is no client or when the client returns no map; the proxy side
        // encodes that null as a presence flag of 0.
        MyHashMap _result = null;
        if (this.service.audioClient != null) {// 退出频道、音视频通话时会置空
            HashMap<Integer, Integer> map = this.service.audioClient.getAllFriendSpeakLevel(); // 请求所有用户说话的说话级别
            if (map != null) {
                // The client's map is wrapped by reference in a fresh MyHashMap, not copied, so
                // the Parcelable can carry it across the binder.
                _result = new MyHashMap();
                _result.map = map;
            }
        }

        return _result;
    }

    // 正在说话的用户列表
    @Override
    public int[] querySayingList() {
        int[] list = null;
        if (this.service.audioClient != null) {
            list = this.service.audioClient.querySayingList();
        }

        return list;
    }

    // 退出频道、音视频通话
    @Override
    public void stopCall() {
        if (this.service.audioClient != null) {
            this.service.audioClient.stopCall();
            // Clearing the field after stopping is what makes every later guarded call a no-op and
            // makes resumeCall take its restart branch.
            this.service.audioClient = null;
            Log.d("ALLTAG", "Service stopCall");
        } else {
            Log.w("ALLTAG", "Service try stopcall but not audioclient");
        }

    }

    // 创建频道、音视频通话
    @Override
    public void startCallForGame(int usedServers, long callId, int myUid, int plannedUids, String plannedUidgrps, int appId, int channelId, int videoJoined, String feedId) {
        // No null check follows, so this line relies on createAudioClient leaving audioClient
        // non-null.
        this.service.createAudioClient();
        this.service.audioClient.startCallForGame(usedServers, callId, myUid, plannedUids, plannedUidgrps, appId, channelId, videoJoined, feedId);
        Log.d("ALLTAG", "Service startCallForGame");
    }

    // Pause and resume my enc and forwarding
    @Override
    public void pauseCall(boolean pause) {
        if (this.service.audioClient != null) {
            this.service.audioClient.pauseCall(pause);
        } else {
            Log.w("ALLTAG", "Service try pause call but not audioclient");
        }
    }

    // 恢复通话；没有客户端时重新开始通话
    @Override
    public void resumeCall(int usedServers, long callId, int myUid, int plannedUids, String plannedUidgrps, int appId, int channelId, int videoJoined, String feedId) {
        // With no client, for example after stopCall, a resume turns into a full start; this is
        // why resumeCall takes the same nine arguments as startCallForGame.
        if (this.service.audioClient == null) {
            this.service.createAudioClient();
            this.service.audioClient.startCallForGame(usedServers, callId, myUid, plannedUids, plannedUidgrps, appId, channelId, videoJoined, feedId);
            Log.w("ALLTAG", "Service resume but restart call");
        } else {
            this.service.audioClient.resumeCall();
            Log.w("ALLTAG", "Service just resume call");
        }
    }

    // Adjust my volume
    @Override
    public void adjustSelfVolume(float vol) {
        if (this.service.audioClient != null) {
            this.service.audioClient.adjustSelfVolume(vol);
            Log.d("ALLTAG", "Service adjustSelfVolume " + vol);
        }
    }

    // Adjust others' volume
    @Override
    public void adjustUidVolume(boolean isEnable, int uid, float vol) {
        if (this.service.audioClient != null) {
            this.service.audioClient.adjustUidVolume(isEnable, uid, vol);
            Log.d("ALLTAG", "Service adjustUidVolume  uid " + uid + " vol " + vol);
        }
    }

    // 获取用户自身音量，没有客户端时返回 -1
    @Override
    public float getMyVolume() {
        // The fallback of -1 lets callers tell "no client" apart from any volume the client
        // reports.
        float volume = -1;
        if (this.service.audioClient != null) {
            volume = this.service.audioClient.getMyVolume();// 获取用户自身音量
        }
        return volume;
    }

    // 获取用户自身音量 level，没有客户端时返回 -1
    @Override
    public int getTxLevelOfMy() {
        int level = -1;
        if (this.service.audioClient != null) {
            level = this.service.audioClient.getTxLevelOfMy();// 获取用户自身音流级别
        }
        return level;
    }

    // 视频开关，暂不处理
    @Override
    public void switchVideo(boolean isSwitch) {
    }

    // 是否切换扬声器
    @Override
    public void switchSpeaker(boolean isSwitch) {
        if (this.service.audioClient != null) {
            this.service.audioClient.switchSpeaker(isSwitch);
        }
    }

    // 是否静音
    @Override
    public void switchMute(boolean isSwitch) {
        if (this.service.audioClient != null) {
            this.service.audioClient.switchMute(isSwitch);
            Log.d("ALLTAG", "Service switchMute " + isSwitch);
        }
    }

    // 获取当前的语音授权状态
    @Override
    public int getAuthStatus() {
        // Unlike the volume getters, the fallback here is 0, so a caller cannot tell "no client"
        // apart from a client that reports status 0.
        int status = 0;
        if (this.service.audioClient != null) {
            status = this.service.audioClient.getAuthStatus();
        }
        return status;
    }

    // 设置 log 目录
    @Override
    public void setLogPath(String log) {
        // Runs even with no active call, creating the client if needed so the log path can be set
        // before the call starts.
        this.service.createAudioClient();
        this.service.audioClient.setLogPath(log);
    }
}
