/*
 * The caller sets a context and then calls startSpeech. The first startSpeech binds through the
 * application context, and onServiceConnected replays the stored log path. If a call is still
 * wanted, it then starts the call and reapplies the speaker setting. Every remote call is skipped
 * while serviceManager is null. A RemoteException is logged rather than thrown, and the getters
 * then return null or 0.
 */
package com.zallarix.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zallarix.mobile.audioclient.MyService;

/**
 * Client side of the voice chat: binds MyService and sends the engine's calls to it through
 * ServiceManagerProxy. What arrives before the service is connected (log path, call, speaker) is
 * kept and sent once it connects; other calls are dropped until then.
 */
public class ClientManager {

    private static final String TAG = "ClientManager";

    /**
     * Set by setContext; bindService does nothing while it is null.
     */
    private Context context;
    /**
     * Non-null while a bind is held; it is the context that unbindService must be called on.
     */
    private Context boundContext;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or release.
     */
    private IServiceManager serviceManager;

    /**
     * Remembered so onServiceConnected can apply them: logPath when it is non-null, and speakerOn
     * only when callStarted is true.
     */
    private String logPath;
    private boolean callStarted = false;
    private boolean speakerOn = false;

    // the call's parameters, from setParameter and startSpeech
    private long ip;
    private int seatMode;
    private int category;
    private String channelClientKey;
    private int channelId;
    private int guildId;
    private int clientId;
    private String clientKey;
    /**
     * startSpeech doesn't take it, so it keeps whatever setParameter last gave, and 0 before any
     * call.
     */
    private int sessionId;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "service connected " + name);
            // Always through the proxy, as from another process.
            serviceManager = new ServiceManagerProxy(service);
            try {
                if (logPath != null) {
                    serviceManager.setLogPath(logPath);
                }
                if (callStarted) {
                    // The call starts before the speaker is set. It starts only if stopSpeech has
                    // not cleared callStarted since startSpeech.
                    startCall();
                    serviceManager.switchSpeaker(speakerOn);
                }
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "service disconnected " + name);
            // The binding stays in boundContext, so bindService won't bind again. The system
            // reconnects this same connection when the service comes back.
            serviceManager = null;
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    // 绑定语音服务
    void bindService() {
        if (boundContext == null && context != null) {
            // A binding on the application context is not tied to the lifetime of an activity
            // passed to setContext.
            Context app = context.getApplicationContext();
            if (app.bindService(new Intent(app, MyService.class), connection, Context.BIND_AUTO_CREATE)) {
                // Only a successful bind is remembered, so a failed bind is tried again on the
                // next startSpeech.
                boundContext = app;
            }
        }
    }

    public void release() {
        if (boundContext != null) {
            boundContext.unbindService(connection);
            boundContext = null;
        }
        // unbindService does not call onServiceDisconnected, so the proxy is dropped here by hand.
        serviceManager = null;
    }

    public void setRealtimePath(String path) {
        logPath = path;
        try {
            if (serviceManager != null) {
                serviceManager.setLogPath(path);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void setParameter(long ip, int seatMode, int category, String channelClientKey, int channelId, int guildId, int clientId, String clientKey, int sessionId) {
        this.ip = ip;
        this.seatMode = seatMode;
        this.category = category;
        this.channelClientKey = channelClientKey;
        this.channelId = channelId;
        this.guildId = guildId;
        this.clientId = clientId;
        this.clientKey = clientKey;
        this.sessionId = sessionId;
    }

    // 开始通话；服务未连接时先绑定，连接后开始
    public void startSpeech(long ip, int seatMode, int category, String channelClientKey, int channelId, int guildId, int clientId, String clientKey) {
        // The stored sessionId is passed back in, so startSpeech keeps the session id that
        // setParameter gave.
        setParameter(ip, seatMode, category, channelClientKey, channelId, guildId, clientId, clientKey, sessionId);
        // Set before binding, so onServiceConnected knows to start the call.
        callStarted = true;
        try {
            if (serviceManager != null) {
                startCall();
            } else {
                bindService();
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void startCall() throws RemoteException {
        serviceManager.startCallForGame(sessionId, ip, seatMode, category, channelClientKey, channelId, guildId, clientId, clientKey);
    }

    public void stopSpeech() {
        // Cleared even when the service is not connected, so a start still waiting for the
        // connection is cancelled.
        callStarted = false;
        try {
            if (serviceManager != null) {
                serviceManager.stopCall();
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    // false 暂停通话，true 继续
    public void setCallState(boolean inCall) {
        try {
            if (serviceManager != null) {
                // Not remembered: a state set before the connection is lost and not replayed.
                serviceManager.pauseCall(!inCall);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void resume() {
        try {
            if (serviceManager != null) {
                // Sends the stored call parameters again; callStarted is left unchanged.
                serviceManager.resumeCall(sessionId, ip, seatMode, category, channelClientKey, channelId, guildId, clientId, clientKey);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void setSpeaker(boolean on) {
        // Kept so that the setting is reapplied when the service connects during a call.
        speakerOn = on;
        try {
            if (serviceManager != null) {
                serviceManager.switchSpeaker(on);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Not remembered; the volume is dropped while the service is not connected.
     */
    public void setRecordVolume(float volume) {
        try {
            if (serviceManager != null) {
                serviceManager.adjustSelfVolume(volume);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Not remembered either; count and volume go straight to the service as uid and vol.
     */
    public void setPlayVolume(boolean speaker, int count, float volume) {
        try {
            if (serviceManager != null) {
                serviceManager.adjustUidVolume(speaker, count, volume);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    // 正在说话的用户，服务未连接时为 null
    public int[] getCurrentSpeakers() {
        try {
            if (serviceManager != null) {
                return serviceManager.querySayingList();
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    public int getCurrentRecordLevel() {
        try {
            if (serviceManager != null) {
                return serviceManager.getTxLevelOfMy();
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        // Also 0 when not connected or after a RemoteException, so it can't be told from a real
        // level of 0.
        return 0;
    }

    public int getAuthState() {
        try {
            if (serviceManager != null) {
                return serviceManager.getAuthStatus();
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        // The same 0 stands for "not connected" and for a failed call.
        return 0;
    }
}
