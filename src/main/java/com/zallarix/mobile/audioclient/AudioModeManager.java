/*
 * Holds the system AudioManager taken from a Context and reads or sets the device audio mode
 * through the AudioMode enum. getInstance lazily creates a shared instance, but the constructor is
 * public, so separate instances can also be built. Setup ends the process with System.exit when
 * the Context is null, and setMode does the same when no manager is held.
 */
package com.zallarix.mobile.audioclient;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioModeManager {
    private static String logTag = "";
    private AudioManager audioManager;
    
    /**
     * The two literals are joined by +, so this array has a single element.
     */
    public static final String[] callModeModels= new String[]{
            "456" + 
            "789"};
    public static final String[] communicationModeModels= new String[]{
        "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", ""};
    public static final String[] normalModeModels= new String[]{
        "", "", "", "", "", "",
        ""};
    
    public AudioMode getMode() {
        AudioMode rst = AudioMode.MODE_INVALID;
        // Relies on the constructor having set audioManager. MODE_INVALID serves only as the
        // receiver for fromValue.
        int mode = audioManager.getMode();
        rst = rst.fromValue(mode);
        
        return rst;
    }
    
    public void setMode(AudioMode newMode) {
        
        int mode = newMode.getValue();
        if (audioManager != null) {
            
            audioManager.setMode(mode);
            Log.e(logTag, "" + mode + "");
        } else {
            Log.e(logTag, "");
            System.exit(-1);
        }
    }
    
    public static AudioModeManager instance = null;
    
    /**
     * This is not synchronized, so first calls from several threads can each build an instance.
     * Once an instance exists, later context arguments are ignored.
     */
    public static AudioModeManager getInstance(Context context) {
        
        if (instance == null) {
            instance = new AudioModeManager(context);
        }
        
        return instance;
    }
    
    public AudioModeManager(Context context) {
        initAudioManager(context);
    }
    
    private void initAudioManager(Context context) {
        // A null context ends the process, so getSystemService is never called on null.
        if (context == null) {
            Log.e(logTag, "");
            System.exit(-1);
        }
        
        Log.e(logTag, "");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Log.e(logTag, "");
    }
    
}
