/*
 * Wraps one ClientManager behind static entry points that a game engine calls to start and stop
 * real-time voice, mute recording or playback, switch the speaker, read speaker and level data,
 * and react to phone calls. All state is static: speechStarted gates nearly every call, the last
 * start parameters are kept so phone interruptions can resend them, and engineEnabled
 * short-circuits the entry points to fixed return values. initEngine creates the manager and
 * registers the phone listener, while getClientManager also builds one on demand without that
 * registration.
 */
package com.zallarix.rtspeech;

import android.content.Context;
import android.util.Log;

import com.zallarix.core.ClientManager;
import com.zallarix.speech.ActivityHolder;

import org.evtevel.lib.Cocos2dxHelper;

public class RealtimeSpeechEngineJava {

    static  String TAG = "RealtimeSpeechEngineJava";

    /**
     * Created by initEngine or lazily by getClientManager; destroyEngine releases it and sets it
     * back to null.
     */
    private static ClientManager mClientManager = null;

    /**
     * Last volume passed to static_rtAdjustRecordVolume; static_rtResumeRecord restores it after a
     * pause set the live volume to 0.
     */
    private static float recordVolume = 1.0f;
    private static boolean recordPaused = false;
    private static float playVolume = 1.0f;
    private static boolean playPaused = false;
    private static Context appContext = null;
    /**
     * True between a successful start and stop; while false most entry points return -1 or zeros
     * without calling ClientManager.
     */
    private static boolean speechStarted = false;
    /**
     * callPaused is set by the game through static_rtPauseCall, callInterrupted by the phone
     * listener; a phone-driven pause or resume only reaches ClientManager when the game has not
     * paused the call itself.
     */
    private static boolean callPaused = false;
    private static boolean callInterrupted = false;
    /**
     * One buffer of six slots shared by both speaker getters, so the array returned by
     * static_rtGetCurrentSpeakers is overwritten by later calls to either method.
     */
    private static int[] currentSpeakers = new int[6];
    /**
     * Cursor into currentSpeakers for static_rtGetCurrentSpeakersEx; 0 means the next call takes a
     * fresh snapshot.
     */
    private static int speakerIndex = 0;

    private static RealtimeSpeechEngineJava sharedInstance = null;

    public static RealtimeSpeechEngineJava sharedEngine() {
        if(sharedInstance == null) {
            sharedInstance = new RealtimeSpeechEngineJava();
        }

        return sharedInstance;
    }

    public static void initEngine(Context context) {
        if(mClientManager == null) {
            Log.d(TAG, "RealtimeSpeechEngineJava.mClientManager");
            mClientManager = new ClientManager();
            mClientManager.setContext(context);
            appContext = context;

            // 注册电话监听
            PhoneInterruptListener.registerPhoneInterrupt(context);
        }
    }

    public static void destroyEngine() {
        if(mClientManager != null) {
            mClientManager.release();
            mClientManager = null;
        }
    }

    public static void setRealtimePath(String path) {
        Cocos2dxHelper.LogToEngine("setRealtimePath x " + path + "," + pathSet);

        if(pathSet){
        }
        // The path is forwarded on every call; pathSet only records that one was set and appears
        // in the log.
        pathSet = true;
        getClientManager().setRealtimePath(path);
    }

    public static int tryPauseCall() {
        Cocos2dxHelper.LogToEngine("tryPauseCall " + speechIp + "," + speechSeatMode + "," + speechCategory + "," + speechChannelClientKey + "," + speechChannelId + "," +
        speechGuildId + "," + speechClientId + "," + speechClientKey + "," + speechStarted + "," + callInterrupted + "," + callPaused);

        // Returns 1 when disabled or when the pause reached ClientManager, -1 before a session
        // starts, and 0 when the game already paused the call.
        if (!engineEnabled ) {
            return 1;
        }

        if (!speechStarted) {
            return -1;
        }
        callInterrupted = true;
        if (!callPaused) {
            // The stored start parameters are resent before the call state changes, converting
            // speechIp through IpUtil again.
            setParameter(speechIp, speechSeatMode, speechCategory, speechChannelClientKey, speechChannelId, speechGuildId, speechClientId, speechClientKey, speechSessionId);
            getClientManager().setCallState(false);
            return 1;
        } else return 0;
    }

    public static int tryResumeCall() {
        Cocos2dxHelper.LogToEngine("tryResumeCall " + speechIp + "," + speechSeatMode + "," + speechCategory + "," + speechChannelClientKey + "," + speechChannelId + "," +
            speechGuildId + "," + speechClientId + "," + speechClientKey + "," + speechStarted + "," + callInterrupted + "," + callPaused);
        if (!engineEnabled ) {
            return 1;
        }

        if (!speechStarted) {
            return -1;
        }
        callInterrupted = false;
        // Mirrors tryPauseCall but resumes ClientManager; while the game holds its own pause, the
        // end of a phone call does not resume audio and 0 is returned.
        if (!callPaused) {
            setParameter(speechIp, speechSeatMode, speechCategory, speechChannelClientKey, speechChannelId, speechGuildId, speechClientId, speechClientKey, speechSessionId);
            getClientManager().resume();
            return 1;
        } else return 0;
    }

    /**
     * ip becomes a long through IpUtil, with 0 for null or malformed input.
     */
    public static void setParameter(String ip, int seat_mode, int category, String channel_client_key, int channel_id, int guild_id, int client_id, String client_key, int sessionId) {
        if (!engineEnabled ) {
            return;
        }
        long ipLong = IpUtil.getIpLongFromString(ip);
        getClientManager().setParameter(ipLong, seat_mode, category, channel_client_key, channel_id, guild_id, client_id, client_key, sessionId);
    }
    /**
     * Builds a manager on demand and, when enabled, points it at the current ActivityHolder
     * activity on every call rather than at the context given to initEngine.
     */
    private static ClientManager getClientManager() {
        if(mClientManager == null) {
            mClientManager = new ClientManager();
        }
        if (!engineEnabled ) {
            return mClientManager;
        }
        mClientManager.setContext(ActivityHolder.getActivity());
        return mClientManager;
    }

    public static int static_rtStartSpeech(String ip, int seat_mode, int category, String channel_client_key, int channel_id, int guild_id, int client_id, String client_key, int sessionId) {
        setRealtimePath(Cocos2dxHelper.sResourcePath);
        long ipLong = IpUtil.getIpLongFromString(ip);
        // Parameters are stored before speechStarted is checked, so a repeated start that returns
        // 1 still replaces the values that tryPauseCall and tryResumeCall resend.
        speechSessionId = sessionId;
        speechIp = ip;
        speechSeatMode = seat_mode;
        speechCategory = category;
        speechChannelClientKey = channel_client_key;
        speechChannelId = channel_id;
        speechGuildId = guild_id;
        speechClientId = client_id;
        speechClientKey = client_key;
        Log.d(TAG, "static_rtStartSpeech new 9 "  + speechStarted);
        Cocos2dxHelper.LogToEngine("static_rtStartSpeech " + ip + "," + seat_mode + "," + category + "," + channel_client_key + "," + channel_id + "," + guild_id + "," + client_id + "," + client_key + "," + speechStarted);
        // Returns 0 when a new session starts or the engine is disabled and 1 when one is already
        // running; a new session starts with the speaker on.
        if(!speechStarted) {
            Log.d(TAG, "static_rtStartSpeech new 9 " + ip + "," + seat_mode + "," + category + "," + channel_client_key + "," + channel_id + "," + guild_id + "," + client_id + "," + client_key);
            if (!engineEnabled ) {
                return 0;
            }
            getClientManager().startSpeech(ipLong, seat_mode, category, channel_client_key, channel_id, guild_id, client_id, client_key);
            speechStarted = true;
            getClientManager().setSpeaker(true);
            return 0;
        }
        return 1;
    }

    public static int static_rtStopSpeech() {
        Log.d(TAG, "static_rtStopSpeech "  + speechStarted);
        if (!engineEnabled ) {
            return 0;
        }

        // Stopping without a session returns 1; speechStarted is cleared only after
        // ClientManager.stopSpeech returns.
        if(!speechStarted) {
            return 1;
        }
        getClientManager().stopSpeech();
        speechStarted = false;
        return 0;
    }

    public static int static_rtPauseRecord() {
        Log.d(TAG, "static_rtPauseRecord "  + speechStarted);
        if (!engineEnabled ) {
            return 0;
        }

        if(!speechStarted) {
            return -1;
        }
        // Pausing mutes by setting the volume to 0 rather than stopping capture, and recordVolume
        // is left alone so resume can restore it.
        getClientManager().setRecordVolume(0.0f);
        recordPaused = true;
        return 0;
    }

    public static int static_rtResumeRecord() {
        Log.d(TAG, "static_rtResumeRecord "  + speechStarted);
        if (!engineEnabled ) {
            return 0;
        }

        if(!speechStarted) {
            return -1;
        }
        getClientManager().setRecordVolume(recordVolume);
        recordPaused = false;
        return 0;
    }

    public static int static_rtPausePlay() {
        Log.d(TAG, "static_rtPausePlay "  + speechStarted);
        if (!engineEnabled ) {
            return 0;
        }

        if(!speechStarted) {
            return -1;
        }
        getClientManager().setPlayVolume(true, 0, 0.0f);
        playPaused = true;
        return 0;
    }

    public static int static_rtResumePlay() {
        Log.d(TAG, "static_rtResumePlay "  + speechStarted);
        if (!engineEnabled ) {
            return 0;
        }

        if(!speechStarted) {
            return -1;
        }
        getClientManager().setPlayVolume(true, 0, playVolume);
        playPaused = false;
        return 0;
    }

    public static int static_rtPauseCall() {
        Log.d(TAG, "static_rtPauseCall "  + speechStarted);
        if (!engineEnabled ) {
            return 0;
        }
        if(!speechStarted) {
            return -1;
        }
        // Game-driven pause: while callPaused is set, phone interrupts neither pause nor resume
        // until static_rtResumeCall clears it.
        callPaused = true;
        getClientManager().setCallState(false);

        return 0;
    }

    public static int static_rtResumeCall() {
        Log.d(TAG, "static_rtResumeCall "  + speechStarted);
        if (!engineEnabled ) {
            return 0;
        }

        if(!speechStarted) {
            return -1;
        }
        callPaused = false;
        getClientManager().resume();
        return 0;
    }

    public static int static_rtSwitchSpeaker(int speaker) {
        Log.d(TAG, "static_rtSwitchSpeaker "  + speaker + " " + speechStarted);
        if (!engineEnabled ) {
            return 0;
        }

        if(!speechStarted) {
            return -1;
        }
        getClientManager().setSpeaker(speaker == 1);
        return 0;
    }

    public static int[] static_rtGetCurrentSpeakers() {

        // Cleared first so the disabled and not-started paths return six zeros; arrays from
        // ClientManager longer than six are truncated and shorter ones leave trailing zeros.
        for(int i = 0; i < 6; i++) {
            currentSpeakers[i] = 0;
        }

        if (!engineEnabled ) {
            return currentSpeakers;
        }

        if(!speechStarted) {
            return currentSpeakers;
        }
        int[] speakers = getClientManager().getCurrentSpeakers();
        if(speakers != null) {
            for(int i = 0; i < speakers.length && i < 6; i++){
                currentSpeakers[i] = speakers[i];
            }
        }
        return currentSpeakers;
    }

    public static int static_rtGetCurrentSpeakersEx() {
        if (!engineEnabled ) {
            return 0;
        }

        if(!speechStarted) {
            return 0;
        }

        // Hands out one speaker per call: at index 0 a fresh snapshot is taken, then each call
        // returns the next entry until a zero or the end of the six slots, which resets the index
        // and returns 0. With speakers {5, 9} the calls return 5, 9, 0, and the next call
        // refreshes.
        if(speakerIndex == 0) {

            for(int i = 0; i < 6; i++) {
                currentSpeakers[i] = 0;
            }

            int[] speakers = getClientManager().getCurrentSpeakers();
            if(speakers != null) {
                for(int i = 0; i < speakers.length && i < 6; i++){
                    currentSpeakers[i] = speakers[i];
                }
            }
        }

        if(speakerIndex >= currentSpeakers.length || currentSpeakers[speakerIndex] == 0) {
            speakerIndex = 0;
        } else {
            int res = currentSpeakers[speakerIndex];
            speakerIndex++;
            return res;
        }
        return 0;
    }

    public static int static_rtAdjustRecordVolume(float volume) {
        if (!engineEnabled ) {
            return 0;
        }
        if(!speechStarted) {
            return -1;
        }

        getClientManager().setRecordVolume(volume);
        recordVolume = volume;
        return 0;
    }

    public static int static_rtAdjustPlayVolume(int speaker, int count, float volume) {
        if (!engineEnabled ) {
            return 0;
        }

        if(!speechStarted) {
            return -1;
        }
        // playVolume keeps the last volume whatever speaker and count it was given for, and
        // static_rtResumePlay reapplies it with true and 0.
        getClientManager().setPlayVolume(speaker == 1, count, volume);
        playVolume = volume;
        return 0;
    }

    public static int static_rtGetCurrentRecordVolume() {
        if (!engineEnabled ) {
            return 100;
        }
        if (!speechStarted) {
            return 0;
        }
        // The raw level is made non-negative, scaled by 10 and capped at 200: -7 gives 70, while
        // 25 gives 250 and is capped to 200. A disabled engine reports 100 instead.
        int vol = getClientManager().getCurrentRecordLevel();
        if(vol< 0) {
            vol = -vol;
        }
        vol *= 10;
        if(vol > 200)
            vol = 200;
        return vol;
    }

    public static int static_rtGetAuthState() {
        if (!engineEnabled ) {
            return 2;
        }
        if(!speechStarted) {
            return 0;
        }

        return getClientManager().getAuthState();
    }

    /**
     * Only (1, 0) pauses; every other pair resumes, through tryPauseCall and tryResumeCall, so a
     * call the game had paused stays paused.
     */
    public static void static_rtOnPhoneInterrupt(int callState, int callStateIdle) {
        Cocos2dxHelper.LogToEngine("static_rtOnPhoneInterrupt start");
        if (callState == 1 && callStateIdle == 0) {
            tryPauseCall();
        } else {
            tryResumeCall();
        }
        Cocos2dxHelper.LogToEngine("static_rtOnPhoneInterrupt end");
    }

    /**
     * Last parameters given to static_rtStartSpeech, kept for tryPauseCall and tryResumeCall to
     * resend; speechIp stays a string and is converted on each resend.
     */
    static int speechCategory;
    static int speechChannelId;
    static int speechGuildId;
    static int speechClientId;

    static int speechSessionId = 0;
    static String speechIp = "";
    static int speechSeatMode = 0;
    static String speechChannelClientKey = "";
    static String speechClientKey = "";
    static boolean pathSet = false;
    /**
     * When false, the start, stop, pause, resume, volume, speaker and state calls return fixed
     * values before reaching ClientManager, and getClientManager no longer resets the manager's
     * context.
     */
    static boolean engineEnabled = true;
};
