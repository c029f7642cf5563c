/*
 * Records and plays speech files for native code through a lazily created singleton, with the
 * static_ methods as entry points that forward to it. Recording goes to AudioRecorder and playback
 * to SpeechPlayer; each start takes transient audio focus, and endRecord or onPlayEndEx gives it
 * back. Files that are not .wav are converted natively to a sibling .wav before playing. A small
 * state field gates pause and resume, and the end of playback is reported through the native
 * onPlayEnd.
 */
package com.zallarix.speech;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.io.File;

import com.zallarix.speech.audio.AudioRecorder;
import com.zallarix.speech.audio.SpeechPlayer;

import org.evtevel.lib.Cocos2dxHelper;

public class SimpleSpeechEngineJava {
    static  String TAG = "SimpleSpeechEngineJava";
    static SimpleSpeechEngineJava instance = null;
    /**
     * Returns 0 because the instance method returns 0 without requesting anything.
     */
    public static int static_requestRecordPermission(){
        Log.d(TAG, "static_requestRecordPermission ");
        return getInstance().requestRecordPermission();
    }
    public static void static_setPlayVolume(float volume){
        Log.d(TAG, "static_setPlayVolume ");
        getInstance().setPlayVolume(volume);
    }
    public static float static_getPlayVolume(){
        Log.d(TAG, "static_getPlayVolume ");
        return getInstance().getPlayVolume();
    }
    public static int static_getRecordTimeLimit(){
        Log.d(TAG, "static_getRecordTimeLimit ");
        return getInstance().getRecordTimeLimit();
    }
    public static void static_setRecordTimeLimit(int limit){
        Log.d(TAG, "static_setRecordTimeLimit ");
        // Writes the field directly; getRecordTimeLimit returns it afterwards, and nothing else in
        // this class reads it.
        getInstance().recordTimeLimit = limit;
    }
    public static int static_startRecord(String path){
        Log.d(TAG, "static_startRecord "+path);
        return getInstance().startRecord(path);
    }
    public static int static_pauseRecord(){
        return getInstance().pauseRecord();
    }
    public static int static_restartRecord(){
        return getInstance().restartRecord();
    }
    public static int static_endRecord(int channels){
        Log.d(TAG, "static_startRecord ");
        return getInstance().endRecord(channels);
    }
    public static int static_startPlay(String path, int position){
        Log.d(TAG, "static_startPlay "+path);
        return getInstance().startPlay(path, position);
    }
    public static int static_pausePlay(){
        return getInstance().pausePlay();
    }
    public static int static_resumePlay(){
        return getInstance().resumePlay();
    }
    public static int static_endPlay(){
        Log.d(TAG, "static_endPlay ");
        return getInstance().endPlay();
    }
    /**
     * Kept as a static int that only the getter below reads; any nonzero value is logged as Yes.
     */
    public static int static_setResumeBackgroundMusicAfterSpeech(int resume){
        resumeBackgroundMusicAfterSpeech = resume;
        Log.d(TAG, "static_setResumeBackgroundMusicAfterSpeech "+resume);
        Cocos2dxHelper.LogToEngine(TAG+" static_setResumeBackgroundMusicAfterSpeech "+(resume!=0?"Yes":"No"));
        return 0;
    }
    public static int static_getResumeBackgroundMusicAfterSpeech(){
        return resumeBackgroundMusicAfterSpeech;
    }
    public native void onRecordData(byte[] src, int len, byte[] dst);
    public native void onRecordSave(String filename);//录毕后录音文件存放路径
    public native void onPlayEnd();
    static int resumeBackgroundMusicAfterSpeech = 0;

    private SimpleSpeechEngineJava() {
    }

    /**
     * Creates the instance on first call under the class lock, so every static_ method shares one
     * recorder, player and state.
     */
    public static synchronized SimpleSpeechEngineJava getInstance() {
        if (instance == null) {
            instance = new SimpleSpeechEngineJava();
        }
        return instance;
    }
    /*
     * pause all other audio except this lib
     */
    public  boolean pauseOtherAudio() {
        // A null listener means later focus changes are not reported back; transient gain asks
        // other players to give up audio for a short time.
        int rs = audioManager.requestAudioFocus(null,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        Cocos2dxHelper.LogToEngine("pauseOtherAudio : "+rs);
        return rs == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ;
    }
    /*
     * resume audio paused
     */
    public  boolean resumeOtherAudio() {
        // Abandons the focus taken in pauseOtherAudio with the same null listener, and returns
        // true when the system answers AUDIOFOCUS_REQUEST_GRANTED.
        int rs = audioManager.abandonAudioFocus(null);
        Cocos2dxHelper.LogToEngine("resumeOtherAudio : "+rs);
        return rs == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
    public int requestRecordPermission() {
        return 0;
    }

    public int startRecord(String filename) {
        Log.d(TAG, "startRecord " + filename);
        // Focus is taken here and released in endRecord, so each startRecord should be paired with
        // an endRecord call.
        pauseOtherAudio();
        return recorder.startRecording(filename);
    }

    public int pauseRecord() {
        return -1;
    }

    public int restartRecord() {
        return -1;
    }

    public int endRecord(int channels) {
        // The channel count is set at stop time, so the value passed to endRecord, not anything
        // given at start, is what the recorder holds when it finishes.
        recorder.setChannels(channels);
        int rs = recorder.stopRecording();
        resumeOtherAudio();
        return rs;
    }

    public int startPlay(String filename, int position) {
        // State becomes playing before the file is checked, and the return value is whatever the
        // player's play call returns.
        state = STATE_PLAYING;
        Log.d(TAG, "startPlayxx " + filename+", "+position);
        int rs;
        // A .wav file plays directly; any other name plays from name plus ".wav", so a.amr plays
        // a.amr.wav, which is created by native conversion on first play and reused after.
        if (filename.endsWith(".wav")) {
            pauseOtherAudio();
            rs = player.play(filename,position);
        }
        else {
            String srcFile = filename;
            String outFile = srcFile + ".wav";
            filename = outFile;
            // The existence check is what caches the conversion: an existing .wav is reused even
            // if the source file has changed since.
            if (!(new File(filename).exists())) {//文件不存在 转为wav播放
                changeEncAmrToPcmAndSave(srcFile, outFile);
            }
            pauseOtherAudio();
            rs = player.play(filename,position);
        }
        return rs;
    }

    public int pausePlay() {
        Log.d(TAG, "pausePlayxx : "+state);
        // Only a playing session can pause; in any other state it returns -1 and leaves the player
        // alone.
        if(state != STATE_PLAYING)
            return -1;
        state = STATE_PAUSED;
        player.pause();
        return 0;
    }

    public int resumePlay() {
        Log.d(TAG, "restartPlayxx : "+state);
        // Only a paused session can resume, so calling this after end or before any startPlay
        // returns -1.
        if(state != STATE_PAUSED)
            return -1;
        state = STATE_PLAYING;
        player.resume();
        return 0;
    }

    public int endPlay() {
        Log.d(TAG, "endPlayxx : "+state);
        // The player is stopped whatever the state, and onPlayEndEx then runs, so the native
        // onPlayEnd fires even when nothing was playing.
        player.stop();
        state = STATE_ENDED;
        onPlayEndEx();
        return 0;
    }

    /**
     * These codes are compared only inside this class; state starts at 0, which matches none of
     * them, so pause and resume both return -1 before the first startPlay.
     */
    private static int STATE_PLAYING =  0x11;
    private static int STATE_PAUSED  =  0x12;
    private static int STATE_ENDED   =  0x13;

    private int state;

    /**
     * Common end of playback: marks the state ended, notifies native code, then releases the audio
     * focus taken in startPlay.
     */
    public void onPlayEndEx(){
        Log.d(TAG, "onPlayEndEx : "+state);
        state = STATE_ENDED;
        onPlayEnd();
        resumeOtherAudio();
    }

    /**
     * -1 until static_setRecordTimeLimit sets it.
     */
    private int recordTimeLimit = -1;
    public int getRecordTimeLimit(){
        return recordTimeLimit;
    }
    /**
     * Stores the value for getPlayVolume, which returns 1.0 until this is first called, and
     * applies it to the player at once.
     */
    public void setPlayVolume(float volume){
        this.volume = volume;
        player.setVolume(volume);
    }
    public float getPlayVolume(){
        return this.volume;
    }

    private float volume = 1.0f;
    /**
     * These initializers run inside the private constructor, so ActivityHolder must already hold
     * an Activity; if it is null, the audioManager line throws NullPointerException on the first
     * getInstance.
     */
    private SpeechPlayer player = new SpeechPlayer(ActivityHolder.getActivity());
    private AudioRecorder recorder = new AudioRecorder();
    private AudioManager audioManager = (AudioManager) ActivityHolder.getActivity().getSystemService(
            Context.AUDIO_SERVICE);

    
    public native void changeEncAmrToPcmAndSave(String filenameIn, String filenameOut);
    public native void changePcmDataToEncAmrAndSave(byte[] pcmData, int size, String filenameOut);

}
