/*
 * Static bridge between the native game engine and the Android activity. The first init call
 * stores the activity, its package name, files directory and asset manager, creates the audio
 * players and passes the context to native code. Nearly every other method dereferences that
 * shared static state, so init must run before them. Most calls forward to the music and effect
 * players, to the "EnginePrefsFile" SharedPreferences file, or to the activity's
 * GameActivityCallback view. Longer jobs such as asset sizing, queued downloads and image picking
 * keep their progress or pending request in static fields and report back through native
 * callbacks, often posted to the GL thread with runOnGLThread.
 */
package org.evtevel.lib;

import com.zallarix.m2kd.R;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zallarix.identity.UniqueIdStore;
import com.zallarix.plugin.IAPGooglePlay;
import com.zallarix.plugin.PluginWrapper;
import com.evtevel.extend.BridgeWebViewClient;
import com.evtevel.extend.DYDownloadService;
import com.evtevel.extend.DYUtility;
import com.sina.weibo.sdk.openapi.MyWeiboOpenApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.evtevel.lib.apidepend.DYAPIDependFunc;

/**
 * Every member is static, so the whole program shares one current activity, one set of players and
 * one set of pending-request fields; init replaces the activity-bound parts whenever the activity
 * changes.
 */
public class Cocos2dxHelper {
    // ===========================================================
    // Constants
    // ===========================================================
	public static final int COPY_ASSETS_API_LEVEL = 17;
    // ===========================================================
    // Fields
    // ===========================================================

    private static Cocos2dxAccelerometer accelerometer;
    /**
     * Records whether the game asked for the accelerometer, so onResume and onPause can switch the
     * sensor with the lifecycle without forgetting the game's choice.
     */
    private static boolean accelerometerEnabled;
    /**
     * Written only by onResume (true) and onPause (false); it stays false until the first
     * onResume.
     */
    private static boolean activityVisible;

    /**
     * Set only on the first init call; later calls keep the first activity's package name.
     */
    private static String packageName;
    /**
     * Absolute path of the activity's internal files directory, fixed at first init;
     * retrieveAppWorkPath builds the internal resource path from it, so it must run after init.
     */
    private static String writablePath;
	/**
	 * The same object as activity, cast to GameActivityCallback; init throws ClassCastException if
	 * the activity does not implement that interface.
	 */
	private static GameActivityCallback activityBridge;

    /**
     * Obtained once on the first init and handed to native code again on every later init, even
     * when the activity has changed.
     */
    private static AssetManager assetManager;
    private static BackgroundMusic musicPlayer;
    private static SoundEffects effectPlayer;
    /**
     * The current activity, replaced by each init call; most methods read it directly, so it must
     * not be null when they run.
     */
    static Activity activity = null;

    /**
     * A LinkedHashSet keeps listeners in the order they were added and ignores an object that is
     * added twice.
     */
    private static Set<PreferenceManager.OnActivityResultListener> activityResultListeners = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();

    /**
     * Resource root chosen by retrieveAppWorkPath; it always ends with "/", so callers append bare
     * file names, as processGetImageFromLibrary and saveImageToGallery do.
     */
    public static String sResourcePath = "";
    /**
     * Default value, replaced by setGameActivityFullName only when a non-empty name is passed.
     */
    public static String sGameActivityFullName = "com/zallarix/demo/GameActivity";

    /**
     * Running total of bytes written by every CopyFile call; nothing in this class resets it, so
     * it counts across all copies in the process.
     */
    public static long sCopiedBytes = 0;
    /**
     * Total asset size in bytes, computed once by copyAssetsToDirInternal; it is recomputed only
     * while it is zero or less.
     */
    public static long sAssetsTotalSize = 0;
	/**
	 * Pending image request created by getImageFromPhotoLibrary and consumed, then set to null, by
	 * processGetImageFromLibrary or saveClippedImage.
	 */
	public static ImagePickInfo sGetImgInfo = null;
	/**
	 * Created lazily by startUpdateLocations and cleared by stopUpdateLocations, so at most one
	 * listener is registered through these methods at a time.
	 */
	static LocationListener locationListener = null;
	
	/**
	 * True only when retrieveAppWorkPath put resources on external storage; getFreeSpaceInKB and
	 * getTotalSpaceInKB use it to pick which volume to measure.
	 */
	public static boolean sCopyAssetsToSdcard = false;
	
	/**
	 * An empty token means none has been received; registerPushNotification reports failure in
	 * that case.
	 */
	public static String remotePushToken = "";
	public static MyWeiboOpenApi mMyWeiboOpenApi = null;
	public static ScreenRecorder mScreenRecorder = null;
	
	
    /**
     * Casts the stored activity to Cocos2dxActivity, so this throws ClassCastException for any
     * other activity type and NullPointerException before init.
     */
    public static void runOnGLThread(final Runnable pRunnable) {
        ((Cocos2dxActivity) activity).runOnGLThread(pRunnable);
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    private static boolean initialized = false;
    /**
     * The first call does full setup: package name, writable path, APK path, players and asset
     * manager. Later calls, such as for a recreated activity, only rebind the bridge, players,
     * native context and bitmap context to the new activity and keep the existing players, their
     * sounds and the first asset manager.
     */
    public static void init(final Activity activity) {
        if(initialized==false){
        	final ApplicationInfo applicationInfo = activity.getApplicationInfo();
        	// The cast runs first, so a wrong activity type fails before any other field is
        	// changed.
        	Cocos2dxHelper.activityBridge = (GameActivityCallback) activity;
        	Cocos2dxHelper.packageName = applicationInfo.packageName;
        	Cocos2dxHelper.writablePath = activity.getFilesDir().getAbsolutePath();
        	// Passes the installed APK's path to native code before the context, on the first call
        	// only.
        	Cocos2dxHelper.nativeSetApkPath(applicationInfo.sourceDir);
	        Cocos2dxHelper.accelerometer = new Cocos2dxAccelerometer(activity);
	        Cocos2dxHelper.musicPlayer = new BackgroundMusic(activity);
	        Cocos2dxHelper.effectPlayer = new SoundEffects(activity);
	        Cocos2dxHelper.assetManager = activity.getAssets();
	        // Hands the activity and asset manager to native code; it is repeated on each later
	        // init so native code holds the newest activity.
	        Cocos2dxHelper.nativeSetContext(activity, Cocos2dxHelper.assetManager);
	        Cocos2dxBitmap.setContext(activity);
	        // Stored last, after every step that may throw, so a failed first init leaves
	        // initialized false and the next call tries the full setup again.
	        Cocos2dxHelper.activity = activity;
	        initialized = true;
	       
        }else{
        	// Re-initialisation path: the music and effect players are kept and only pointed at
        	// the new activity.
        	Cocos2dxHelper.activityBridge = (GameActivityCallback) activity;
        	// A fresh accelerometer is built for each activity; it starts disabled, and onResume
        	// turns it on again if accelerometerEnabled is still true.
        	Cocos2dxHelper.accelerometer =new Cocos2dxAccelerometer(activity);
        	Cocos2dxHelper.musicPlayer.setActivity(activity);
        	Cocos2dxHelper.effectPlayer.setContext(activity);
        	Cocos2dxHelper.nativeSetContext(activity, Cocos2dxHelper.assetManager);
	        Cocos2dxBitmap.setContext(activity);
	        Cocos2dxHelper.activity = activity;
        }
    }
    
    public static Activity getActivity() {
        return Cocos2dxHelper.activity;
    }
    
    /**
     * Adding the same listener twice has no effect because the field is a set.
     */
    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener){
    	activityResultListeners.add(listener);
    }
    
    /**
     * Returns the live set, not a copy, so iterating it while another caller adds a listener can
     * throw ConcurrentModificationException.
     */
    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners(){
    	return activityResultListeners;
    }
  
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static String getCocos2dxPackageName() {
        return Cocos2dxHelper.packageName;
    }

    public static String getCocos2dxWritablePath() {
        return Cocos2dxHelper.writablePath;
    }

	/**
	 * Returns the bare language code, except that Chinese is split by region: language "zh" with
	 * country "CN" gives "zh-Hans", "zh" with "TW" or "HK" gives "zh-Hant", and "en" with "US"
	 * gives "en".
	 */
	public static String getCurrentLanguage() {
	    String strCountry = Locale.getDefault().getCountry();
	    String strLanguage = Locale.getDefault().getLanguage();
	    
	    Log.d("System.out", "strContry:"+strCountry+"; strLanguage:"+strLanguage);
	    
	    String lang = strLanguage;
	    // Uses contains rather than equals, so any language code holding "zh" takes the Chinese
	    // branch, and an empty country string counts as traditional.
	    if(lang.contains("zh")){
	    	if(strCountry.contains("CN")){
	    		lang="zh-Hans";
	    	}else{
	    		lang="zh-Hant";
	    	}
	    }
	    
	    return lang;
	}
    
	public static String getDeviceModel() {
    	return android.os.Build.MODEL;
    }
    
    public static AssetManager getAssetManager() {
        return Cocos2dxHelper.assetManager;
    }
    
    /**
     * The flag is set before enabling so that later onResume and onPause calls keep following the
     * game's choice.
     */
    public static void enableAccelerometer() {
        Cocos2dxHelper.accelerometerEnabled = true;
        Cocos2dxHelper.accelerometer.enable();
    }

    public static void setAccelerometerInterval(float interval) {
        Cocos2dxHelper.accelerometer.setInterval(interval);
    }

    /**
     * Clears the flag as well, so a later onResume leaves the sensor off.
     */
    public static void disableAccelerometer() {
        Cocos2dxHelper.accelerometerEnabled = false;
        Cocos2dxHelper.accelerometer.disable();
    }

    /**
     * Casts to Cocos2dxActivity, so the current activity must be of that type.
     */
    public static void setKeepScreenOn(boolean value) {
    	((Cocos2dxActivity)Cocos2dxHelper.activity).setKeepScreenOn(value);
    }

    /**
     * Always returns true; whether the URL actually opened is left to activityBridge.openUrl.
     */
    public static boolean openURL(String url) {
    	activityBridge.openUrl(url);
        return true;
    }
    
    public static void preloadBackgroundMusic(final String path) {
        Cocos2dxHelper.musicPlayer.preload(path);
    }

    public static void playBackgroundMusic(final String path, final boolean isLoop) {    
        Cocos2dxHelper.musicPlayer.play(path,isLoop);
    }

    public static void resumeBackgroundMusic() {
        Cocos2dxHelper.musicPlayer.resume();
    }

    public static void pauseBackgroundMusic() {
        Cocos2dxHelper.musicPlayer.pause();
    }

    public static void stopBackgroundMusic() {
        Cocos2dxHelper.musicPlayer.stop();
    }

    public static void rewindBackgroundMusic() {
        Cocos2dxHelper.musicPlayer.rewind();
    }

    public static boolean isBackgroundMusicPlaying() {
        return Cocos2dxHelper.musicPlayer.isPlaying();
    }

    public static float getBackgroundMusicVolume() {
        return Cocos2dxHelper.musicPlayer.getVolume();
    }

    public static void setBackgroundMusicVolume(float volume) {
        Cocos2dxHelper.musicPlayer.setVolume(volume);
    }

    public static void preloadEffect(final String path) {
        Cocos2dxHelper.effectPlayer.loadSound(path);
    }

    /**
     * Returns the id from the effect player; that id is the argument resumeEffect, pauseEffect and
     * stopEffect expect.
     */
    public static int playEffect(final String path, final boolean isLoop,
            final float pitch, final float pan, final float gain) {
        return Cocos2dxHelper.effectPlayer.playEffect(path,isLoop, pitch, pan, gain);
    }

    public static void resumeEffect(final int soundId) {
        Cocos2dxHelper.effectPlayer.resumeEffect(soundId);
    }

    public static void pauseEffect(final int soundId) {
        Cocos2dxHelper.effectPlayer.pauseEffect(soundId);
    }

    public static void stopEffect(final int soundId) {
        Cocos2dxHelper.effectPlayer.stopEffect(soundId);
    }

    public static float getEffectsVolume() {
        return Cocos2dxHelper.effectPlayer.getVolume();
    }

    public static void setEffectsVolume(final float volume) {
        Cocos2dxHelper.effectPlayer.setVolume(volume);
    }

    public static void unloadEffect(final String path) {
        Cocos2dxHelper.effectPlayer.unloadSound(path);
    }

    public static void pauseAllEffects() {
        Cocos2dxHelper.effectPlayer.pauseAll();
    }

    public static void resumeAllEffects() {
        Cocos2dxHelper.effectPlayer.resumeAll();
    }

    public static void stopAllEffects() {
        Cocos2dxHelper.effectPlayer.stopAll();
    }

    /**
     * Ends the music player and releases the effect player; init reuses those same objects later,
     * so calling it before a re-init leaves them in the ended state.
     */
    public static void end() {
        Cocos2dxHelper.musicPlayer.end();
        Cocos2dxHelper.effectPlayer.release();
    }

    /**
     * Turns the sensor back on only if the game enabled it; accelerometerEnabled itself is never
     * changed here.
     */
    public static void onResume() {
        Cocos2dxHelper.activityVisible = true;
        if (Cocos2dxHelper.accelerometerEnabled) {
            Cocos2dxHelper.accelerometer.enable();
        }
    }

    /**
     * Turns the sensor off while hidden but keeps accelerometerEnabled, so the next onResume
     * restores it.
     */
    public static void onPause() {
        Cocos2dxHelper.activityVisible = false;
        if (Cocos2dxHelper.accelerometerEnabled) {
            Cocos2dxHelper.accelerometer.disable();
        }
    }
    
    /**
     * Effects are paused before the music enters the background; onEnterForeground undoes the same
     * two steps.
     */
    public static void onEnterBackground() {
        Cocos2dxHelper.effectPlayer.pauseOnBackground();
        Cocos2dxHelper.musicPlayer.enterBackground();
    }

    public static void onEnterForeground() {
        Cocos2dxHelper.effectPlayer.resumeOnForeground();
        Cocos2dxHelper.musicPlayer.enterForeground();
    }
    
    /**
     * Kills the current process at once; no lifecycle callbacks, end() or preference commits run
     * afterwards.
     */
    public static void terminateProcess() {
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Forwards to the bridge with the third argument fixed at true, the value
     * copyAssetsToDirInternal also passes for its error dialog.
     */
    public static void showDialogAndExit(final String title, final String message) {
		activityBridge.showDialog(title, message, true);
	}

    /**
     * The engine's text input dialog (cocos2d-x's call); the result comes back through
     * setEditTextDialogResult. DialogParams carries the four ints in TextInputDialog's order.
     */
    public static void showEditTextDialog(final String title, final String message, final int inputMode,
            final int inputFlag, final int returnType, final int maxLength) {
        // The message carries a DialogParams whose geometry fields are reused for the input
        // settings, so the handler must read width, height, posX and posY as inputMode, inputFlag,
        // returnType and maxLength.
        DialogParams params = new DialogParams();
        params.title = title;
        params.message = message;
        params.width = inputMode;
        params.height = inputFlag;
        params.posX = returnType;
        params.posY = maxLength;
        // Queued to Cocos2dxActivity.handler, so this returns before the dialog exists; the text
        // comes back later through setEditTextDialogResult.
        Cocos2dxActivity.handler.obtainMessage(Cocos2dxHandler.HANDLER_SHOW_INPUTBOX_DIALOG, params).sendToTarget();
    }

    /**
     * Encodes the text as UTF-8 and delivers it on the GL thread through EditTextResultRunnable. A
     * null pResult throws NullPointerException, and an encoding failure drops the result without
     * calling native code.
     */
    public static void setEditTextDialogResult(final String pResult) {
        try {
            final byte[] bytesUTF8 = pResult.getBytes("UTF8");
            activityBridge.runOnGLThread(new EditTextResultRunnable(bytesUTF8));
        } catch (UnsupportedEncodingException e) {
            /* Nothing. */
        }
    }
    
    /*设备dpi*/
    public static int getDPI()
    {
    	// Returns -1 when there is no activity, window manager or default display; otherwise
    	// density times 160, so a density of 1.5 gives 240 and 2.75 gives 440.
    	int dpi = -1;  	
		WindowManager wm = null;
    	DisplayMetrics dm = null;
    	if(Cocos2dxHelper.activity!=null){
    		dm = new DisplayMetrics();
            wm = Cocos2dxHelper.activity.getWindowManager();
            if(wm!=null){
            	Display dis = wm.getDefaultDisplay();
            	if(dis!=null){
            		dis.getMetrics(dm);
                    // The cast truncates toward zero, so a density of 2.625 gives exactly 420
                    // while 1.33 gives 212.
                    dpi = (int)(dm.density * 160.0f);
            	}
            }
    	}
        return dpi;
    }
    
    /**
     * Every preference getter and setter opens the same "EnginePrefsFile" file; the mode 0 used
     * here is the numeric value of Context.MODE_PRIVATE used by the others.
     */
    public static boolean getBoolForKey(String pKey, boolean defaultValue) {
        SharedPreferences settings = Cocos2dxHelper.activity.getSharedPreferences("EnginePrefsFile", 0);
        return settings.getBoolean(pKey, defaultValue);
    }

    public static int getIntegerForKey(String pKey, int defaultValue) {
        SharedPreferences settings = Cocos2dxHelper.activity.getSharedPreferences(
                "EnginePrefsFile", Context.MODE_PRIVATE);
        // If the key was stored with another type, SharedPreferences throws ClassCastException
        // rather than returning the default.
        return settings.getInt(pKey, defaultValue);
    }

    public static float getFloatForKey(final String pKey, final float defaultValue) {
        SharedPreferences settings = Cocos2dxHelper.activity.getSharedPreferences(
                "EnginePrefsFile", Context.MODE_PRIVATE);
        return settings.getFloat(pKey, defaultValue);
    }
    
    public static double getDoubleForKey(final String pKey, final double defaultValue) {
    	// SharedPreferences doesn't support saving double value
        SharedPreferences settings = Cocos2dxHelper.activity.getSharedPreferences(
                "EnginePrefsFile", Context.MODE_PRIVATE);
        // Because doubles are stored as floats, a value saved with setDoubleForKey comes back with
        // float precision, so 0.1 is returned as about 0.10000000149.
        return settings.getFloat(pKey, (float)defaultValue);
    }

    public static String getStringForKey(final String pKey, final String defaultValue) {
        SharedPreferences settings = Cocos2dxHelper.activity.getSharedPreferences(
                "EnginePrefsFile", Context.MODE_PRIVATE);
        return settings.getString(pKey, defaultValue);
    }
    
    /**
     * Setters use commit, which writes to disk before returning; its success flag is ignored.
     */
    public static void setBoolForKey(String pKey, boolean value) {
        SharedPreferences settings = Cocos2dxHelper.activity.getSharedPreferences("EnginePrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(pKey, value);
        editor.commit();
    }

    public static void setIntegerForKey(final String pKey, final int value) {
        SharedPreferences settings = Cocos2dxHelper.activity.getSharedPreferences(
                "EnginePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(pKey, value);
        editor.commit();
    }

    public static void setFloatForKey(final String pKey, final float value) {
        SharedPreferences settings = Cocos2dxHelper.activity.getSharedPreferences(
                "EnginePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(pKey, value);
        editor.commit();
    }

    public static void setDoubleForKey(final String pKey, final double value) {
    	// SharedPreferences doesn't support recording double value
        SharedPreferences settings = Cocos2dxHelper.activity.getSharedPreferences(
                "EnginePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Narrowing to float loses precision, and a magnitude beyond the float range becomes
        // Infinity.
        editor.putFloat(pKey, (float)value);
        editor.commit();
    }

    public static void setStringForKey(final String pKey, final String value) {
        SharedPreferences settings = Cocos2dxHelper.activity.getSharedPreferences(
                "EnginePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(pKey, value);
        editor.commit();
    }
    
    /**
     * Forwards to native logging; many error paths in this class report through it.
     */
    public static void LogToEngine(String strLog) {
    	nativeLogToEngine(strLog);
	}

    /**
     * An empty name leaves the current value in place; a null name throws NullPointerException.
     */
    public static void setGameActivityFullName(String str) {
    	if(str.length()>0)
    		sGameActivityFullName = str;
	}

	public static String getGameActivityFullName() {
		return sGameActivityFullName;
	}
    
	/**
	 * Copies one asset into a file named dst + ".tc" and renames it to the destination only after
	 * every byte was read and written, so a failed copy leaves no destination file. Each written
	 * chunk is added to sCopiedBytes. Errors are printed and swallowed, so callers cannot see a
	 * failure.
	 */
	public static void CopyFile(String src_file_name, String dst_file_name, boolean pIsLua){
		OutputStream myOutput = null;
        InputStream myInput = null;
        
        // For a destination of "res/a.png" the temporary file is "res/a.png.tc".
        String tmpFileName = dst_file_name + ".tc";
        boolean copied = false;
		
		try {
			// Remove any old target and temp file first
			File f = new File(dst_file_name);
			if(f.exists())
				f.delete();
			
			File tmpFile = new File(tmpFileName);
			if(tmpFile.exists())
				tmpFile.delete();
			
			// The asset is opened before the output file is created, so a missing asset throws
			// here and no temporary file is written.
			myInput = Cocos2dxHelper.activity.getResources().getAssets().open(src_file_name);
			myOutput = new FileOutputStream(tmpFile);

			// transfer bytes from the inputfile to the outputfile
	        byte[] buffer = new byte[1024*4];
	        int length;
	        // Reads in 4 KB chunks until read returns -1; each chunk is also counted into
	        // sCopiedBytes for progress.
	        while ((length = myInput.read(buffer))>0) {
	            myOutput.write(buffer, 0, length);
	            sCopiedBytes+=length;
	        }
	        copied = true;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}		

        //Close the steams
        if(myInput!=null)
        {
        	try {
				myInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        if(myOutput!=null)
        {
	        try {
	        	myOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
		// The rename runs only after the whole asset was read; a read error part way through
		// leaves the real name absent.
		File f2 = new File(tmpFileName);
		if(f2.exists() && copied){
			f2.renameTo(new File(dst_file_name));
		}
	}
	
	/**
	 * Mirrors an asset folder onto disk by recursion. Names without a dot are treated as folders
	 * and copied into a matching subfolder; names with a dot are copied as files with CopyFile. An
	 * empty assetsDirName lists the asset root.
	 */
	public static void CopyAssets(String assetsDirName, String fileDirName) {
        String[] fileNames;
        try {
			fileNames = Cocos2dxHelper.activity.getResources().getAssets().list(assetsDirName);
		} catch (IOException e) {
			Log.e("System.out", "--getResources().getAssets().list-failed cannot get assets.");
			return;
		}
        
        File fileDir = new File(fileDirName);
        // mkdirs returns false both on failure and when the folder already exists, so isDirectory
        // tells the two apart.
        if (!fileDir.mkdirs() && !fileDir.isDirectory()) {
            // failed making directory
        	LogToEngine("ERROR:copy makedirs failed!:"+fileDirName);
    		// After reporting, the loop still runs; the files then fail inside CopyFile and are
    		// skipped.
    		showDialogAndExit(Cocos2dxHelper.activity.getResources().getString(R.string.error_msg_title),
					"ERROR:Can not create directory!:"+fileDirName);
        }
        
        for (int i=0; i<fileNames.length; ++i) {
        	String f = fileNames[i];
        	
        	// is directory ?
        	if(f.contains(".")==false)
        	{
    			// At the root no prefix is added: asset "fonts" copies into fileDirName +
    			// "/fonts/"; below it, "res/fonts" is used.
    			if(assetsDirName.length()==0)
    				CopyAssets(f, fileDirName+"/"+f+"/");
    			else
    				CopyAssets(assetsDirName+"/"+f, fileDirName+"/"+f+"/");
        	}
        	else//is file
        	{
        		if(assetsDirName.length()!=0)
        			CopyFile(assetsDirName+"/"+f, fileDirName+"/"+f, true);
        		else
        			CopyFile(f, fileDirName+"/"+f, true);
        	}
        }
	}
	
    /**
     * Adds the asset's size, taken from available(), to sAssetsTotalSize; a non-positive value is
     * skipped and errors add nothing.
     */
    private static void addAssetFileSize(String fileName) {
		InputStream is = null;
		try {
			is = Cocos2dxHelper.activity.getResources().getAssets().open(fileName);
			int s = is.available();
			if(s>0)
			{
				sAssetsTotalSize += s;
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
        
        //Close the steams
        if(is!=null)
        {
        	try {
        		is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
    
	/**
	 * Deletes depth-first: children first, then the directory itself, since File.delete cannot
	 * remove a non-empty directory.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isFile())	    	
	        fileOrDirectory.delete();
	    else if (fileOrDirectory.isDirectory())
	    {
	    	File[] fs = fileOrDirectory.listFiles();
	    	// listFiles returns null when the directory cannot be read; such a directory gets a
	    	// single delete attempt and no recursion.
	    	if(fs==null||fs.length==0){
	    		fileOrDirectory.delete();
	    		return;
	    	}
	    		
	        for (int i=0; i<fs.length; ++i) {
	    	    deleteRecursive( fs[i] );
	        }
	        fileOrDirectory.delete();
	    }
	}
    
	/**
	 * Sums every file under an asset folder into sAssetsTotalSize, using the same dot rule as
	 * CopyAssets to tell folders from files.
	 */
	private static void addAssetDirSize(String assetsDirName) {
		String[] fileNames;
        try {
			fileNames = Cocos2dxHelper.activity.getResources().getAssets().list(assetsDirName);
		} catch (IOException e) {
			Log.e("System.out", "--getResources().getAssets().list-failed cannot get assets.");
			return;
		}
        
        for (int i=0; i<fileNames.length; ++i) {
        	String f = fileNames[i];
        	
        	// is directory ?
        	if(f.contains(".")==false)
        	{
    			if(assetsDirName.length()==0)
    				addAssetDirSize(f);
    			else
    				addAssetDirSize(assetsDirName+"/"+f);
        	}
        	else//is file
        	{
        		// The file path is always the folder name, a slash and the file name, such as
        		// "res/a.png" for folder "res".
        		addAssetFileSize(assetsDirName+"/"+f);
        	}
        }
	}
	
	// copy assets to resource directory
    public static long copyAssetsToDirInternal(String aSDCardPath, String aFinalDirName, String[] aFileNames, boolean aOverWrite){
    	String langDir = aFinalDirName;
    	if(aOverWrite){
	    	// The target is aSDCardPath + aFinalDirName joined as is, so aSDCardPath must already
	    	// end with "/", as sResourcePath does.
	    	File f = new File(aSDCardPath+ langDir);
			if(f.exists()){
				Log.d("System.out", "Update Resources exist, now delete them!");
				deleteRecursive(f);//force delete
			}
    	}
    	else {
    		File f2 = new File(aSDCardPath+ langDir);
    		if(f2.exists()){
    			LogToEngine("Exception: Resources folder exist, but some file missing!");
    			// All requested names are recorded, not only the missing ones;
    			// getResMissListByException returns this array.
    			g_resMissListByException = aFileNames;
    		}
    	}
    	
    	// The size is computed only while the cached total is zero or less, so a second call
    	// reuses the first result even with different names.
    	if(sAssetsTotalSize<=0)
    	{
    		for(int i=0; i<aFileNames.length; ++i)
    		{
    			// Same dot rule as CopyAssets: "res" is sized as a folder, "main.lua" as a single
    			// file.
    			if(aFileNames[i].contains(".")==false)
    			{
    				addAssetDirSize(aFileNames[i]);
    			}
    			else
    			{
    				addAssetFileSize(aFileNames[i]);
    			}
    		}
    	}
    	
    	Log.d("System.out", "AssetsDirSize: "+sAssetsTotalSize);  
    	// A zero total usually means the assets could not be read; an error dialog is shown and 0
    	// returned without calling onAssetsReady.
    	if(sAssetsTotalSize<=0)
    	{
    		String title = Cocos2dxHelper.activity.getResources().getString(R.string.error_msg_title);
    		String msg = Cocos2dxHelper.activity.getResources().getString(R.string.msg_io_error);
    		activityBridge.showDialog(title, msg, true);
    		return 0;
    	}
    	
    	// The long total is narrowed to int for DYUtility.checkStorageSpace.
    	if(!DYUtility.checkStorageSpace(Cocos2dxHelper.activity, (int)sAssetsTotalSize)){
    		return 0;
    	}
    	  	
    	activityBridge.onAssetsReady(aSDCardPath, aFileNames);
    	return sAssetsTotalSize;
	}
    
    /**
     * Synchronous unzip that blocks the caller; the two trailing flags are fixed at true and
     * false.
     */
    public static boolean upZipFile(String zipPath, String folderPath, boolean aDeleteZip) {
    	return DYUtility.unzipFile(zipPath, folderPath, aDeleteZip, true, false);
    }

    /**
     * Runs the unzip on a new ResourceDownloadThread and returns at once.
     */
    public static void upZipFileAsync(String zipPath, String folderPath, boolean needDelteZip) {
		new ResourceDownloadThread(zipPath, folderPath, needDelteZip).start();
    }
    
	/**
	 * Returns the raw byte count from sCopiedBytes, not a percentage; a fraction is that count
	 * over sAssetsTotalSize.
	 */
	public static long getCopyPercentage() {
		return sCopiedBytes;
	}
	
	public static String[] g_resMissListByException = null;
	/**
	 * Returns an empty array instead of null, so callers can always iterate the result.
	 */
	public static String[] getResMissListByException(){
		String[] missListEmpty = new String[0];
		return (g_resMissListByException!=null) ? g_resMissListByException : missListEmpty;
	}
	
	/**
	 * Chooses where resources live and passes that path to native code. API 17 or newer, or
	 * internal storage above 3.5 GB (3758096384 bytes, 3.5 × 1024³), always selects internal
	 * storage. Otherwise a mounted external volume is used through getExternalFilesDir. For
	 * example, API 16 with 2 GB internal and a mounted card gives the external app directory; API
	 * 16 with 4 GB internal gives writablePath + "/" + aProjectName + "/".
	 */
	public static void retrieveAppWorkPath(String aProjectName){
		boolean canUseSDCard = Environment.getExternalStorageState().equals(
	            Environment.MEDIA_MOUNTED);
		
		// Use the internal files dir on API 17+ or when the internal storage
		// is larger than 3.5G, otherwise use the sd card
		if (Build.VERSION.SDK_INT >= COPY_ASSETS_API_LEVEL || Cocos2dxHelper.getTotalInternalMemorySize()>3758096384L){
			sCopyAssetsToSdcard = false;
			// Clearing canUseSDCard here makes the internal branch win even when a card is
			// mounted.
			canUseSDCard = false;
		}
		
		if(canUseSDCard){
			sCopyAssetsToSdcard = true;
			// getExternalFilesDir can return null when the volume is unavailable, in which case
			// the code falls through to the internal path.
			File file = Cocos2dxHelper.activity.getExternalFilesDir(null);
            if (file != null) {
                sResourcePath = file.getAbsolutePath();
                sResourcePath = sResourcePath + "/";                
                Log.d("System.out", "getFileDir-->"+sResourcePath);
                // add permission 777 for sResourcePath
                DYUtility.changeFileMode("777", sResourcePath);
                
                Cocos2dxHelper.nativeSetResourcePaths(sResourcePath);
                return;
            }
		}
		
		Log.d("System.out", "SD card is not existed!.can't extract the resource to SD");
		
		sResourcePath = Cocos2dxHelper.writablePath + "/" + aProjectName + "/";
		Log.d("System.out", "Internal resource path: "+sResourcePath);
		Cocos2dxHelper.nativeSetResourcePaths(sResourcePath);		
	}

	/**
	 * 返回Android信息。
	 * 
	 * @param type 表示返回什么信息
	 * @return 返回的信息字符串
	 */
	public static String getAndroidInfo(int type) {
		String result = "";
		switch(type) {
		case 0:
			result = getCurrentDateTime();
			break;
		case 1:
			result = getUserName();
			break;
		case 2:
			result = getSystemVer();
			break;
		case 3:
			result = getAppVersion();
			break;
		case 4:
			result = getAndroidId();
			break;
		case 5:
			result = getDeviceId();
			break;
		case 6:
			result = getDeviceModel();
			break;
		case 7:
			result = getOSVersion();
			break;
		case 8:
			result = getWifiIPAddress();
			break;
		case 9:
			result = getBroadcastAddress();
			break;
		case 10:
			result = getProcessNames();
			break;
		case 11:
			result = getIPS();
			break;
		case 12:
			result = Locale.getDefault().getCountry();
			break;
		case 13:
			result = getServiceNames();
			break;
		}
		
		return result;
	}
	
	/**
	 * 返回Android信息。
	 * 
	 * @param type 表示返回什么信息
	 * @return list表对应的字符串数组
	 */
	public static String[] getAndroidInfoExtend(int type) {
		List<String> list = null;
		
		switch(type) {
		case 0:
			list = getSensorsString(Cocos2dxHelper.activity);
			break;
		case 1:
			list = getCPUInfoString();
			break;
		case 2:
			list = getProp();
			break;
		case 3:
			list = getLibs();
			break;
		case 4:
			list = getBins();
			break;
		case 5:
			list = getDevs();
			break;
		case 6:
			list = getEtcs();
			break;
		}
		
		String[] strings = null;
		
		if (list == null) {
			strings = new String[0];
		} else {
			int count = list.size();
		
			strings = new String[count];
			for (int i = 0; i < count; ++i) {
				strings[i] = list.get(i);
			}
		}
		
		return strings;
	}
	
	/**
	 * Describes each sensor with Sensor.toString; requires a non-null context with a sensor
	 * service.
	 */
	public static List<String> getSensorsString(Context context) {
		// 传感器管理器 
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		    
		List<Sensor> allSensors = sm.getSensorList(Sensor.TYPE_ALL);
		List<String> list = new ArrayList<String>();
		for(Sensor s: allSensors){
			list.add(s.toString());
		}
		
		return list;
	}
	
	/**
	 * Keeps only /proc/cpuinfo lines that contain "vendor_id" or "model name"; if neither appears,
	 * or the file cannot be read, the list is empty or partial.
	 */
	public static List<String> getCPUInfoString() {
		List<String> list = new ArrayList<String>();
		
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader re = new BufferedReader(fr);
			String info = re.readLine();
			while (info != null) {
				if (info.contains("vendor_id") || info.contains("model name")) {
					list.add(info);
				}
				info = re.readLine();
			}
			re.close();
			fr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Reads the same /proc/cpuinfo through a "cat" child process instead of a FileReader, printing
	 * every line to standard output and keeping only the same two kinds of line.
	 */
	public static List<String> getCPUInfoStringSystemCall() {
		List<String> list = new ArrayList<String>();
		
		try {
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			BufferedReader input = new BufferedReader(ir);            
			                                                                                        
			String line = input.readLine();                                                                
			                                                                                        
			while (line != null) {                                                                        
			    // 输出 cpu信息                                                                        
			    System.out.println(line); 
			    
			    if (line.contains("vendor_id") || line.contains("model name")) {
			    	list.add(line);
			    }

			    line = input.readLine();                                                                
			}
			
			ir.close();
			input.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		return list;
	}
	
	/**
	 * Each output line of the getprop command becomes one list entry; an exec or read failure
	 * returns the lines gathered so far.
	 */
	public static List<String> getProp() {
		List<String> list = new ArrayList<String>();
		
		try {
			Process pp = Runtime.getRuntime().exec("getprop");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			BufferedReader input = new BufferedReader(ir);            
			                                                                                        
			String line = input.readLine();                                                                
			                                                                                        
			while (line != null) {                                                                        
			    list.add(line);
			    line = input.readLine();                                                                
			}                                                                                        
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return list;
	}

	/**
	 * Each value is added only when non-null because Hashtable.put throws NullPointerException for
	 * a null value; missing telephony values simply leave their keys out.
	 */
	public static Hashtable<String, String> getAndroidBuildInfo() {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		
		// 获得手机号码
		TelephonyManager phoneMgr = (TelephonyManager)Cocos2dxHelper.activity.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = phoneMgr.getLine1Number();
		if (phoneNumber != null) {
			hashtable.put("phoneNumber", phoneNumber);
		}
		
		// 获得唯一设备号
		String deviceId = phoneMgr.getDeviceId();
		if (deviceId != null) {
			hashtable.put("deviceId", deviceId);
		}
		
		// 获得用户IMSI
		String getSubscriberId = phoneMgr.getSubscriberId();
		if (getSubscriberId != null) {
			hashtable.put("subscriberId", getSubscriberId);
		}
		
		// 获得Android平台SIM卡的序列号
		String simSerialNumber = phoneMgr.getSimSerialNumber();
		if (simSerialNumber != null) {
			hashtable.put("simSerialNumber", simSerialNumber);
		}
		
		String BOARD = Build.BOARD;
		if (BOARD != null) {
			hashtable.put("Build.BOARD",BOARD);
		}
		
		String BRAND = Build.BRAND;
		if (BRAND != null) {
			hashtable.put("Build.BRAND",BRAND);
		}
		
		String DEVICE = Build.DEVICE;
		if (DEVICE != null) {
			hashtable.put("Build.DEVICE",DEVICE);
		}
		
		String HARDWARE = Build.HARDWARE;
		if (HARDWARE != null) {
			hashtable.put("Build.HARDWARE",HARDWARE);
		}
		
		String MODEL = Build.MODEL;
		if (MODEL != null) {
			hashtable.put("Build.MODEL",MODEL);
		}
		
		String PRODUCT = Build.PRODUCT;
		if (PRODUCT != null) {
			hashtable.put("Build.PRODUCT",PRODUCT);
		}
		
		return hashtable;
	}

	/**
	 * One list entry per line of the ls output; the same pattern is repeated for /system/bin, /dev
	 * and /system/etc.
	 */
	public static List<String> getLibs() {
		List<String> list = new ArrayList<String>();
		
		try {
			Process pp = Runtime.getRuntime().exec("ls /system/lib");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			BufferedReader input = new BufferedReader(ir);            
			                                                                                        
			String line = input.readLine();                                                                
			                                                                                        
			while (line != null) {                                                                        
			    list.add(line);
			    line = input.readLine();                                                                
			}
			
			ir.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return list;
	}

	public static List<String> getBins() {
		List<String> list = new ArrayList<String>();
		
		try {
			Process pp = Runtime.getRuntime().exec("ls /system/bin");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			BufferedReader input = new BufferedReader(ir);            
			                                                                                        
			String line = input.readLine();                                                                
			                                                                                        
			while (line != null) {                                                                        
			    list.add(line);
			    line = input.readLine();                                                                
			}
			
			ir.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return list;
	}

	public static List<String> getDevs() {
		List<String> list = new ArrayList<String>();
		
		try {
			Process pp = Runtime.getRuntime().exec("ls /dev");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			BufferedReader input = new BufferedReader(ir);            
			                                                                                        
			String line = input.readLine();                                                                
			                                                                                        
			while (line != null) {                                                                        
			    list.add(line);
			    line = input.readLine();                                                                
			}
			
			ir.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return list;
	}

	public static List<String> getEtcs() {
		List<String> list = new ArrayList<String>();
		
		try {
			Process pp = Runtime.getRuntime().exec("ls /system/etc");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			BufferedReader input = new BufferedReader(ir);            
			                                                                                        
			String line = input.readLine();                                                                
			                                                                                        
			while (line != null) {                                                                        
			    list.add(line);
			    line = input.readLine();                                                                
			}
			
			ir.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return list;
	}

	/*返回用户名*/
	public static String getUserName() {
		return android.os.Build.USER;
	}
	
	/*获取Andorid ID*/	
	public static String getAndroidId() {
		String id = Settings.Secure.getString(
				Cocos2dxHelper.activity.getContentResolver(),
	            Settings.Secure.ANDROID_ID);
		
		if (id == null) {
			id = "";
		}
		
		return id;
	}
	
	/*获取Device ID*/	
	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) Cocos2dxHelper.activity.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		
		if (id == null) {
			id = "";
		}
		
		return id;
	}
	
	/*判断是不是Tablet*/	
	public static boolean isTablet() {
		// The low four bits of screenLayout hold the size class (SCREENLAYOUT_SIZE_MASK); 3 is
		// SCREENLAYOUT_SIZE_LARGE, so large (3) and xlarge (4) screens count as tablets, while
		// normal (2) does not.
		int large = 3;
		int screenSize = Cocos2dxHelper.activity.getResources().getConfiguration().screenLayout & 0xf;
		return screenSize >= large;
	}
	
	/*当前时间，精确到秒*/
	public static String getCurrentDateTime() {	
        // The default locale is passed to the formatter, so digits follow the device's locale,
        // while the pattern always gives year-month-day and 24-hour time to the second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
	}
	
	/*获取当前系统时间1970至今的秒数*/
	public static double GetTimeSecSince1970() {
		// Dividing by 1000.0 keeps the milliseconds as a fraction: 1500 ms becomes 1.5.
		return System.currentTimeMillis() / 1000.0;
	}
	
	public static int getSystemAPILevel() {
		// 8 is the fallback returned when Build.VERSION.SDK cannot be parsed as an integer.
		int sdkver = 8;
		try {
			sdkver = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return sdkver;
	}
	
	public static String getSystemVer() {
		return "Android:" + Build.VERSION.RELEASE;
	}
	
	public static String getAppVersion() {
		PackageManager manager = Cocos2dxHelper.activity.getPackageManager();
		String versionName = "";
		try {
			// On NameNotFoundException the method returns the initial "".
			versionName = manager.getPackageInfo(Cocos2dxHelper.activity.getApplicationInfo().packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return versionName;
	}
	
	/**
	 * Reports true when the build tags contain "test-keys" or when any of the listed su or
	 * Superuser.apk paths exists; otherwise false.
	 */
	public static boolean getIsDeviceRooted() {
		String buildTags = android.os.Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}

		String[] paths = { "/system/app/Superuser.apk", "/sbin/su",
				"/system/bin/su", "/system/xbin/su", "/system/sbin/su",
				"/data/local/xbin/su", "/data/local/bin/su",
				"/system/sd/xbin/su", "/system/bin/failsafe/su",
				"/data/local/su" };
		for (String path : paths) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}
	
	

	public static long getSysElapsedRealTime() {
		return SystemClock.elapsedRealtime();
	}
	
	public static int getAppVersionCode() {
		PackageManager manager = Cocos2dxHelper.activity.getPackageManager();
		// -1 is returned if the package lookup fails.
		int versionCode = -1;
		try {
			versionCode = manager.getPackageInfo(Cocos2dxHelper.activity.getApplicationInfo().packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return versionCode;
	}
	
	public static String getExternalStorageDirectory(){
		String result = "";
		File fd = Environment.getExternalStorageDirectory();
		if (fd != null){
			result = fd.toString();
		}
		return result;
	}
	
	/**
	 * Converts availMem from bytes to KB and subtracts 20480 KB (20 MB): 512 MB free gives 524288
	 * − 20480 = 503808. Below 20 MB free the result is negative; 0 means no ActivityManager.
	 */
	public static long getAvailMemory() {
		ActivityManager am = (ActivityManager)Cocos2dxHelper.activity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			Log.e("System.out", "Error:getAvailMemory can not get ActivityManager");
			return 0;
		}
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem / 1024 - 20480;
	}
	
	public static long getTotalMemory() {
		ActivityManager am = (ActivityManager)Cocos2dxHelper.activity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			Log.e("System.out", "Error:getAvailMemory can not get ActivityManager");
			return 0;
		}
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Kilobytes, from the byte count in MemoryInfo.totalMem.
		return mi.totalMem / 1024;
	}
	
	/**
	 * Finds the first running process whose name matches the package name ignoring case and
	 * returns total PSS plus total private-dirty plus total shared-dirty, each in KB as
	 * Debug.MemoryInfo reports them. No match, or no ActivityManager, gives 0.
	 */
	public static long getUsedMemory() {
		long usedMemory = 0;
		
		ActivityManager am = (ActivityManager)Cocos2dxHelper.activity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return 0;
		}
		
		String packName = Cocos2dxHelper.activity.getApplicationInfo().packageName;
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : procList) {
        	if (appProcess.processName.equalsIgnoreCase(packName)) {
        		int[] memPid = new int[] { appProcess.pid };
                Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(memPid);
                if (0 < memoryInfo.length) {
                	Debug.MemoryInfo mi = memoryInfo[0];
                	usedMemory = mi.getTotalPss() + mi.getTotalPrivateDirty();
                	usedMemory += mi.getTotalSharedDirty();
                 }
                break;
            }
        }
        
		return usedMemory;
	}
	
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both int getters are widened to long before multiplying, so a large volume does not
		// overflow: 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
		return availableBlocks * blockSize;
	}
	
	public static long getTotalInternalMemorySize(){
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();        
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static long getAvailableExternalMemorySize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	public static long getTotalExternalMemorySize() {
		File path = Environment.getExternalStorageDirectory(); 
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	/**
	 * Despite the name the value is in bytes, taken from external storage when resources were
	 * placed there and from the data volume otherwise.
	 */
	public static long getFreeSpaceInKB(){
		if(Cocos2dxHelper.sCopyAssetsToSdcard)
			return Cocos2dxHelper.getAvailableExternalMemorySize();
		return Cocos2dxHelper.getAvailableInternalMemorySize();
	}
	
	public static long getTotalSpaceInKB(){
		if(Cocos2dxHelper.sCopyAssetsToSdcard)
			return Cocos2dxHelper.getTotalExternalMemorySize();
		return Cocos2dxHelper.getTotalInternalMemorySize();
	}

	/**
	 * Any exception, including a missing activity, is caught and reported as no connection.
	 */
	public static boolean isEnableInternet() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) Cocos2dxHelper.activity
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isEnableWIFI() {
		try {
			WifiManager mWifiManager = (WifiManager)Cocos2dxHelper.activity.getSystemService(Context.WIFI_SERVICE);
			int ret =mWifiManager.getWifiState();
			// ENABLING counts as on, and the state only says the radio is on, not that a network
			// is joined.
			if(ret==WifiManager.WIFI_STATE_ENABLING||ret==WifiManager.WIFI_STATE_ENABLED){
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	public static int getNetworkType() {
		return DYAPIDependFunc.getNetworkType(Cocos2dxHelper.activity);
	}
	
	public static String getWifiIPAddress() {
		WifiManager wifiManager = (WifiManager) Cocos2dxHelper.activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null)  
        {  
            Log.e("System.out", "Could not get wifiInfo");  
            return null;  
        }  

        int ipAddress = wifiInfo.getIpAddress();

        byte[] data = new byte[4];  
        for( int k = 0; k < 4; ++k )  
        {  
            int x = (0xff << (k * 8));
            // For k = 3 the right shift sign-extends a high bit, but the cast to byte keeps only
            // the low eight bits, so the octet is still correct.
            int p = (ipAddress & x) >> (k*8);
            data[k] = (byte)p;  
        }  

        InetAddress addr = null;
        try    
        {  
            addr = InetAddress.getByAddress(data);  
        }  
        catch (IOException e)  
        {  
            Log.e("System.out", "error is:" + e);  
            return null;  
        }   
		
		return addr.getHostAddress();
	}
	
	public static String getBroadcastAddress() {
        WifiManager wifiManager = (WifiManager)Cocos2dxHelper.activity.getSystemService(Context.WIFI_SERVICE);  
        //get the dhcp information  
        DhcpInfo dhcp = wifiManager.getDhcpInfo();  
          
        if (dhcp == null)
        {  
            Log.e("System.out", "Could not get broadcast address");  
            return null;  
        }  
        //we get the Broadcast address using DHCPInfo ipAddress and netmask  
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;  
        byte[] data = new byte[4];  
        for( int k = 0; k < 4; ++k )  
        {  
            int x = (0xff << (k * 8));
            int p = (broadcast & x) >> (k*8);
            data[k] = (byte)p;  
        }  

        InetAddress addr = null;  
        //if possible to get a InetAddress return it
        try  
        {  
            addr = InetAddress.getByAddress(data);  
        }  
        catch (IOException e)  
        {  
            Log.e("System.out", "error:"+ e);  
            return null;  
        }  
        return addr.getHostAddress();
	}
	
	public static void openSetting(int n) {
		activityBridge.openSetting(n);
	}
	
	/**
	 * Returns true for a plain file as well as a directory.
	 */
	public static boolean isDirExist(String path) {
		return new File(path).exists();
	}
	
	public static boolean createDir(String path) {
		boolean isCreated = false;
		
		// mkdirs returns false when the directory already exists, so false does not always mean
		// failure.
		isCreated = new File(path).mkdirs();		
		
		return isCreated;
	}
	
	/**
	 * Sets the file's modification time to now; returns false when the file is missing or the time
	 * cannot be set.
	 */
	public static boolean setFileModTime(String path, String fileName) {
		boolean isSet = false;		
		 
        File f = new File(path, fileName);
        if (f.exists()) {
            if (f.setLastModified(System.currentTimeMillis()) == true) {
                 isSet = true;
            }
        }	
		return isSet;
	}
	
	public static void openUrlInApp(String url, float x, float y, boolean backBtn, boolean forwardBtn, int smallNavbar, boolean isFdParam, boolean markUrl, boolean isFdShare) {
		activityBridge.openUrlInApp(url, x, y, backBtn, forwardBtn, smallNavbar, isFdParam, markUrl, isFdShare);
	}
	
	public static void openWebView(String url, float x, float y, float width, float height, int r, int g, int b, int a, boolean isIntercepted) {
		// Packs the four 0–255 channels into one ARGB int; for example a=255, r=255, g=0, b=0
		// gives opaque red, 0xFFFF0000.
		int color = Color.argb(a, r, g, b);
		activityBridge.openWebView(url, x, y, width, height, color, isIntercepted);
	}
	
	public static void changeWebViewRect(float x, float y, float width, float height) {
		activityBridge.changeWebViewRect(x, y, width, height);
	}	

	public static void closeWebView() {
		activityBridge.closeWebView();
	}
	
	public static void sendParamsToJS(String funcName, String param) {
		BridgeWebViewClient.callJs(funcName, param);
	}
	
	public static void callbackToJS(int callbackId, String responseString) {
		BridgeWebViewClient.deliverCallback(callbackId, responseString);
	}
	
	public static void openQRScanView() {
		PluginWrapper.runOnMainThread(new QrCodeScanStarter());	
	}

	/**
	 * Returns the generated bitmap's pixels as raw bytes, four per pixel, or null when no bitmap
	 * was produced; a missing logo is only logged and null is passed on.
	 */
	public static byte[] generateQRImage(
			String qr_message,
			float image_width,
			float image_height,
			String logo_path) {
		
		byte[] rgba = null;

		Bitmap logoBmp = DYUtility.loadBitmap(logo_path);
		if (logoBmp == null) {
			LogToEngine("generateQRImage->logoBmp is null!");
		}

		Bitmap bitmap = com.zxing.d.c_2.a(
				qr_message,
				logoBmp,
				(int) image_width,
				(int) image_height);
		
		if (bitmap == null) {
			LogToEngine("generateQRImage->bitmap is null!");
		}
		else {
			//ARGB_8888
			rgba = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
			ByteBuffer buffer = ByteBuffer.wrap(rgba);
			buffer.order(ByteOrder.nativeOrder());
			bitmap.copyPixelsToBuffer(buffer);
			// The bitmap is recycled right after the copy, so only the returned array holds the
			// image.
			bitmap.recycle();
		}
		
		return rgba;
	}
	
	/**
	 * Reports the stored token to native code when one has been received; otherwise it reports
	 * failure with an error text instead of a token.
	 */
	public static void registerPushNotification() {
		if (remotePushToken.length() > 0) {
			nativeRemoteNotifCallback(true, remotePushToken);
		}
		else {
			nativeRemoteNotifCallback(false, "error:remote pushservice not connected!");
		}
	}

	
	/**
	 * A null or empty name returns false without a lookup; otherwise true only when the package
	 * manager knows the package.
	 */
	public static boolean checkIsAppInstalled(String packageName) {
		boolean result = false;
		if (packageName != null && !"".equals(packageName)) {
			PackageManager pm = Cocos2dxHelper.activity.getPackageManager();
			try {
				if (pm.getPackageInfo(packageName, 0) != null)
					result = true;
			} catch (PackageManager.NameNotFoundException e) {
				
			}
		}
		return result;
	}
	
	//跳转到指定包名的APP
	public static void jumpToApp(String packageName, String appdata) {
		if (packageName != null && !"".equals(packageName)) {
		PackageManager pm = Cocos2dxHelper.activity.getPackageManager();
		if (pm != null){
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			if(intent!=null){
				Bundle bundle = new Bundle();
            	bundle.putString("appData", appdata);
				bundle.putString("sourceApp",activity.getPackageName());
				intent.putExtras(bundle);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				activity.startActivity(intent);
			}
		}  
		}
	}
	
	public static void showAlertView(String title, String message, String[] buttons, boolean cancelable) {
		activityBridge.showAlertView(title, message, buttons, cancelable);
	}

	public static void googlePlayQuery(String[] skuIDs) {
		IAPGooglePlay.googlePlayQuery(skuIDs);
	}	
	
	public static void googlePlayConsume(String[] tokens, String[] reqIds) {
		IAPGooglePlay.googlePlayConsume(tokens, reqIds);
	}
	
	/**
	 * The advertising-id lookup runs on a new thread so the calling thread is not blocked while
	 * the fetcher works.
	 */
	public static void getAdvertisingId(){
		new Thread(new AdvertisingIdFetcher()).start();
	}	

	public static void setZallarixUniqueIdentifierURL(String url) {
		UniqueIdStore.setServerUrl(url);
	}
	
	public static void getZallarixUniqueIdentifier() {
		activityBridge.getZallarixUniqueIdentifier();
	}

	public static void clearZallarixUniqueIdentifier() {
		// Clearing is done by saving an empty id.
		UniqueIdStore.saveUniqueId(Cocos2dxHelper.activity, "", true);
	}
	
	public static void setZallarixUserDataKeyConfig(String keyPrefix, String password) {
		UniqueIdStore.setUserDataKeyConfig(keyPrefix, password);
	}

	public static boolean saveZallarixUserData(String key, String value) {
		// The value is passed before the key, matching UniqueIdStore.saveUserData's parameter
		// order.
		return UniqueIdStore.saveUserData(Cocos2dxHelper.activity, value, key, true);
	}

	public static String getZallarixUserData(String key) {
		String ret = UniqueIdStore.getUserData(Cocos2dxHelper.activity, key);
		Log.d("System.out","strValue length:"+(ret == null ? 0 : ret.length()));
		// Only the length is logged, and a null from the store becomes "" for the caller.
		return ret == null ? "" : ret;
	}
	
	public static String strURLEncode(String url)
	{
		// This escapes non-ASCII characters and leaves reserved characters such as "&" and "=" as
		// they are. Input URI.create rejects, such as a space or a stray "%", is quoted instead.
		try {
			return URI.create(url).toASCIIString();//should use java.net.URLEncoder.encode? 
		} catch (IllegalArgumentException e) {
			try {
				return new URI(null, url, null).toASCIIString();
			} catch (URISyntaxException e2) {
				return url;
			}
		}
	}
	
	/**
	 * Clipboard writes are posted to the UI thread through ClipboardCopier, so the clipboard may
	 * not be updated when this returns.
	 */
	public static void setClipboardString(final String str){
		Cocos2dxHelper.activity.runOnUiThread(new ClipboardCopier(str));
	};

	public static String getClipboardString() {
		String result = "";
		
		// Uses the text-only ClipboardManager; empty or missing clipboard text gives "".
		ClipboardManager clipboard = (ClipboardManager)Cocos2dxHelper.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard) {
            CharSequence text = clipboard.getText();
            if (!TextUtils.isEmpty(text)) {
                result = text.toString();
            }
        }
        
		return result;
	}

	/*get volume average return 0~1.0*/
	public static float getDeviceVolume() {
		AudioManager audioManager = (AudioManager) Cocos2dxHelper.activity.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Ratio of the music-stream volume to its maximum: 7 of 15 gives about 0.467.
        return (float)current / (float)maxVolume;
	}
	
	/*set volume average input float value 0↑1.0*/
	public static void setDeviceVolume(float volume) {
		AudioManager audioManager = (AudioManager) Cocos2dxHelper.activity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The product is truncated, so 0.5 with a maximum of 15 sets 7; flag 0 changes the volume
        // without showing any volume UI.
        int newCurrentVolume = (int) ((float)maxVolume * volume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newCurrentVolume, 0);
	}
	
	static public boolean downloadByQueueInternal(String aUrls[], String aDestFolder, String[] aNames) {
		boolean result = true;
		
		// Makes sure file names can be appended directly; an empty aDestFolder throws
		// StringIndexOutOfBoundsException here.
		if (aDestFolder.charAt(aDestFolder.length()-1) != '/') {
			aDestFolder += "/";
		}
		
		File destFolder = new File(aDestFolder);
		if (!destFolder.exists()) {
			destFolder.mkdirs();
		}
		
		int count = aUrls.length;
		
		// Installs a StrictMode policy on the calling thread that only logs disk and network
		// access, so the blocking work below is logged rather than rejected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
		
		for (int i = 0; i < count; ++i) {
			String urlStr = aUrls[i];
			
			String fileName = aNames[i];
			if (fileName.equals("")) {
				fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
			}
			
			String filePath = aDestFolder + fileName;
			// downloadedSize is always 0, so any existing file is deleted and every download
			// starts from the first byte.
			long downloadedSize = 0;
			
			boolean errorOccurred = false;
			File file = new File(filePath);
			
			if (downloadedSize <= 0) {
				if (file.exists()) {
					file.delete();
				}
			}
			
			RandomAccessFile threadFile = null;
			InputStream inputStream = null;
			
			try {
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");			
				conn.setRequestProperty("Accept-Encoding", "identity");

				if (downloadedSize > 0) {
					conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
				}
				
				// getContentLength returns -1 when the server sends no length; then the loop never
				// runs and the size check below marks the file as failed.
				long contentLen = conn.getContentLength();
				
				threadFile = new RandomAccessFile(file, "rwd");
				if (contentLen > 0) {
					// Pre-sizes the file to the full length so the "rwd" RandomAccessFile only
					// overwrites existing bytes.
					threadFile.setLength(contentLen);
				}
				
				if (downloadedSize > 0) {
					threadFile.seek(downloadedSize);
				}
				
				inputStream = conn.getInputStream();
				
				byte[] buf = new byte[1024 * 64];
				int downloadProgress = 0;
				int bytesRead = 0;
				long tempdownloadedSize = downloadedSize;
				
				// The report interval in bytes: with 2 files of 1,000,000 bytes it is 2 ×
				// 1,000,000 / 100 = 20,000 bytes between progress updates.
				long progressFraction = count * contentLen / 100;
			
				while (tempdownloadedSize < contentLen) {
					int bufSize = inputStream.read(buf);
					if (bufSize == -1) {
						break;
					}
			
					threadFile.write(buf, 0, bufSize);
			
					tempdownloadedSize += bufSize;
					downloadProgress += bufSize;
					bytesRead += bufSize;
			
					// Update download progress (0 -> 1).
					// Send progress to native at intervals, or on the last 512B.
					boolean lastBuffer = tempdownloadedSize >= contentLen - 512;
					if (lastBuffer || (downloadProgress >= progressFraction && bytesRead > 1024 * 10)) {
						// Overall progress in the range 0 to 1: file index plus this file's
						// fraction, over the file count. The second of three files half done gives
						// (1 + 0.5) / 3 = 0.5.
						float newProgress = (i + (float)tempdownloadedSize / (float)contentLen) / (float)count;
						
						if (Cocos2dxActivity.sIsForeground) {
							downloadOnProgress(newProgress);
						}
						downloadProgress = 0;
					}
				}
			
				// Catches a stream that ended early as well as a missing content length.
				if (tempdownloadedSize != contentLen) {
					LogToEngine("DY:download failed! downloadedSize:"+tempdownloadedSize+" contentLen:"+contentLen);
					errorOccurred = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogToEngine("DY:download error:" + e.toString());
				errorOccurred = true;
			}
			
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (threadFile != null) {
				try {
					threadFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Reports only the failed file, skips the success callback and leaves the remaining
			// URLs undownloaded.
			if (errorOccurred) {
				result = false;
				
				downloadFailOneCallback(fileName);
				break;
			}
			
			downloadSuccessOneCallback(fileName);
			Log.d("System.out", "download result=" + fileName + "," + urlStr + "," + !errorOccurred);
		}
		
		// Called after success and after a failure alike, so native code always gets the end of
		// the queue.
		downloadAllFinishCallback();
		
		return result;
	}
	
	/**
	 * Each callback wraps its data in a Runnable and posts it to the GL thread, where native code
	 * receives it.
	 */
	public static void downloadOnProgress(float newProgress) {
		runOnGLThread(new DownloadProgressReporter(newProgress));
	}

	public static void downloadSuccessOneCallback(String fileName) {
		runOnGLThread(new DownloadSuccessReporter(fileName));
	}

	public static void downloadFailOneCallback(String fileName) {
		runOnGLThread(new DownloadFailureReporter(fileName));
	}

	public static void downloadAllFinishCallback() {
		runOnGLThread(new DownloadQueueFinishedReporter());
	}
	
	//队列下载
	public static void downLoadByQueue(String urls[], String aDestFolder, String[] aNames) {
		if (!aDestFolder.endsWith("/")) {
			aDestFolder += "/";
		}
		
		DownloadQueueThread downloadThread = new DownloadQueueThread(urls, aDestFolder, aNames);
		downloadThread.start();
	}
	
	/**
	 * Packs the request into an Intent for DYDownloadService and starts it; all strings and arrays
	 * are passed unchanged and "start_type" is fixed at 200.
	 */
	public static void downloadByQueueBackgroundInternal(
			String[] aUrls,
			String aDestFolder,
			boolean canSuspendResume,
			String progressText,
			String successTitle, 
			String successMsg, 
			String failedTitle, 
			String failedMsg, 
			int iconId,
			String[] fileNames
			) {
		Intent intent = new Intent();
		intent.setClass(Cocos2dxHelper.activity, DYDownloadService.class);
		intent.putExtra("start_type", 200);
		intent.putExtra("download_list", aUrls);
		intent.putExtra("download_dst", aDestFolder);
		intent.putExtra("can_resume", canSuspendResume);
		intent.putExtra("progress_text", progressText);
		intent.putExtra("success_title", successTitle);
		intent.putExtra("success_msg", successMsg);
		intent.putExtra("failed_title", failedTitle);
		intent.putExtra("failed_msg", failedMsg);
		intent.putExtra("icon_num", iconId);
		intent.putExtra("fileName_list", fileNames);
		
		Cocos2dxHelper.activity.startService(intent);
	}
	
	/**
	 * Returns the pid of the first running process whose name matches ignoring case, or -1 when
	 * none matches or there is no ActivityManager.
	 */
	public static int findPIDbyPackageName(String packageName) {
		ActivityManager am = (ActivityManager)Cocos2dxHelper.activity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return -1;
		}
		
		int pid = -1;
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : procList) {
        	if (appProcess.processName.equalsIgnoreCase(packageName)) {
        		pid = appProcess.pid;
        		break;
            }
        }
        
		return pid;
	}

	public static boolean isPackageRunning(String packageName) {
		return (findPIDbyPackageName(packageName) != -1);
	}

	/**
	 * Joins process names with ";" and no trailing separator, such as "a;b;c"; with no
	 * ActivityManager the result is "".
	 */
	public static String getProcessNames() {
		ActivityManager am = (ActivityManager)Cocos2dxHelper.activity.getSystemService(Context.ACTIVITY_SERVICE);
		String result = "";
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> todos = am.getRunningAppProcesses();
			
			int size = todos.size();
			int index = 0;
			Iterator<ActivityManager.RunningAppProcessInfo> iter = todos.iterator();
			while (iter.hasNext()) {
				result += iter.next().processName;
				index ++;
				// A separator follows every name except the last.
				if (size != index) {
					result += ";";
				}
			}
		}
		
		return result;
	}

	/**
	 * Always returns ""; the names are produced later by RunningServicesThread.
	 */
	public static String getServiceNames() {
		new RunningServicesThread().start();
		return "";
	}

	public static String getIPS() {
		return DYUtility.getInstalledAppsInfo(Cocos2dxHelper.activity);
	}

	/**
	 * The flag is written on the calling thread before FacebookAppActivator runs on the UI thread.
	 */
	public static void enableFBAnalysis(final boolean flag) {
		Cocos2dxActivity._sbFBAnalysis = flag;
		activity.runOnUiThread(new FacebookAppActivator());
	}

	public static void openApk(String filePath){
		DYUtility.changeFileMode("777", filePath);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	
	/**
	 * Stores the target size and save path in sGetImgInfo, then opens a chooser under request code
	 * 101. pickedState 0 picks an existing image; any other value starts the camera, which writes
	 * to DCIM/browser-photos/<current millis>.jpg, a path also recorded in sGetImgInfo.imagePath.
	 */
	public static void getImageFromPhotoLibrary(float width, float height, boolean keepRatio, boolean editable, String savePath, int pickedState) {
		LogToEngine("getImageFromPhotoLibrary-->width:"+width+";height;"+height+";savePath:"+savePath+";sourceType:"+pickedState);
		sGetImgInfo = new ImagePickInfo(width, height, keepRatio, editable, savePath);

		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		if (pickedState == 0) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
		}
		else {
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			File fd_images = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File fd = new File(fd_images.getAbsolutePath()+File.separator+"browser-photos");
			// mkdirs makes sure the camera's output folder exists before its path is given to the
			// camera intent.
			fd.mkdirs();
			sGetImgInfo.imagePath = fd.getAbsolutePath()+File.separator+System.currentTimeMillis()+".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sGetImgInfo.imagePath)));
		}

		final Intent intent_get_img = Intent.createChooser(intent,
				Cocos2dxHelper.activity.getString(R.string.str_image_local));
		/* 取得相片后返回本画面 */
		Cocos2dxHelper.activity.startActivityForResult(intent_get_img, 101);
	}
	
	/**
	 * Delivers a picked image to native code. An empty path reports "" and clears the request.
	 * Without a pending request the path is passed on unchanged. Otherwise it tries to scale into
	 * the requested save path; then to shrink into that path or into tmp.png or tmp.jpg under
	 * sResourcePath; then, if a save path was given, to copy there; and finally falls back to the
	 * original path.
	 */
	public static void processGetImageFromLibrary(String path) {
		if (path == null || path.length() == 0) {
			nativeGetImageCallback("");
			sGetImgInfo = null;
			return;
		}
		
		if (sGetImgInfo == null) {
			nativeGetImageCallback(path);
			return;
		}
		
		if (DYUtility.scaleImageFile(path, sGetImgInfo.width, sGetImgInfo.height, sGetImgInfo.keepRatio, sGetImgInfo.savePath)) {
			nativeGetImageCallback(sGetImgInfo.savePath);
		}
		else {
			String savePath = "";
			boolean isSaveTarget = false;
			
			if (sGetImgInfo.savePath == null || sGetImgInfo.savePath.length() == 0) {
				savePath = Cocos2dxHelper.sResourcePath;
				// Tests for "png" anywhere in the path, so "/x/pngs/a.jpg" is also saved as
				// tmp.png.
				if (path.contains("png")) {
					savePath += "tmp.png";
				}
				else {					
					savePath += "tmp.jpg";
				}
			}
			else {
				isSaveTarget = true;
				savePath = sGetImgInfo.savePath;
			}
			
			if(DYUtility.shrinkImageFile(path, savePath)) {
				nativeGetImageCallback(savePath);
			}
			else if(isSaveTarget){
				if(!DYUtility.copyFile(path, savePath)){
					LogToEngine("processGetImageFromLibrary-->copy file error!");
				}
				// The save path is reported even if the copy failed; that failure is only logged.
				nativeGetImageCallback(savePath);
			}
			else{
				nativeGetImageCallback(path);
			}
			
		}
		
		// Clearing last means a new pick request started before this returns may be dropped.
		sGetImgInfo = null;
	}
	
	/**
	 * Saves the cropped bitmap from the "data" extra to the pending save path, as PNG when the
	 * path contains "png" and as JPEG otherwise. Any missing input reports "" and returns early
	 * without clearing sGetImgInfo.
	 */
	public static void saveClippedImage(Intent data) {
		if (data == null || data.getExtras() == null || sGetImgInfo == null || sGetImgInfo.savePath == null || sGetImgInfo.savePath.length() == 0){
			nativeGetImageCallback("");
			return;
		}	
		
		Bitmap bitmap = null;
		Bundle extras = data.getExtras();
		bitmap = extras.getParcelable("data");
		if (bitmap == null) {
			nativeGetImageCallback("");
			return;
		}
		
		/* 将Bitmap保存 */
		FileOutputStream b = null;
		try {

			String savePath = sGetImgInfo.savePath;
			b = new FileOutputStream(savePath);
			
			if (savePath.contains("png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
			}
			else {					
				// Quality 100 applies only to JPEG; PNG compression ignores the quality value.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/* 关闭创建的流对象 */
		if (b != null) {
			try {
				b.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		bitmap.recycle();
		
		// The path is reported even when compress threw, since the exception is only printed.
		nativeGetImageCallback(sGetImgInfo.savePath);
		sGetImgInfo = null;
	}

	/**
	 * Starts a crop activity under request code 102 with "return-data" set, which puts the cropped
	 * bitmap into the "data" extra that saveClippedImage reads.
	 */
	public static void startPhotoZoom(Uri uri) {
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		
		/* Android4.4及以上系统处理选取图片 */
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			 // On API 19 and newer the URI is first turned into a file path and passed as a file
			 // URI.
			 String path = DYUtility.getPathFromUri(Cocos2dxHelper.activity, uri);
			 intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
            } else {
            	 intent.setDataAndType(uri, "image/*");
            }
		
		
		intent.putExtra("crop", "true");
		
		int outputX = 100;
		int outputY = 100;
		
		// Output size defaults to 100×100 and uses the pending request's size only when both sides
		// are positive; the same numbers serve as the aspect ratio, so 300×200 asks for 3:2.
		if (sGetImgInfo != null && sGetImgInfo.width > 0 && sGetImgInfo.height > 0) {
			outputX = (int) sGetImgInfo.width;
			outputY = (int) sGetImgInfo.height;
		}
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		
		Cocos2dxHelper.activity.startActivityForResult(intent, 102);
	}
	
	/**
	 * Inserts the image into the media store with the current millisecond count plus ".jpg" as its
	 * title, then asks the media scanner to index the stored file. A relative path is resolved
	 * under sResourcePath. The outcome goes to nativeSaveImageCallback.
	 */
	public static void saveImageToGallery(String savePath) {
		
		if(!savePath.startsWith("/")){
			savePath = sResourcePath + savePath;
		}

		String dateString = String.valueOf(System.currentTimeMillis());
		
		boolean isSuccess = true;
		String errorInfo = "success";
		
        try {
        	String res = android.provider.MediaStore.Images.Media.insertImage(activity.getContentResolver(), savePath, dateString+".jpg", null);
        	if (res != null) {
				Uri uri = Uri.parse(res);
				// The returned content URI is queried for the DATA column to find the real file
				// path for the scan broadcast.
				Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
				if (cursor == null) {
					LogToEngine("WARNING:Query on " + uri + " returns null result.");
				}
				try {
					// Only a single matching row is used; otherwise the scan is skipped but the
					// save still counts as successful.
					if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
						String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						if (filePath != null) {
							activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
        	} else {
        		isSuccess = false;
        		errorInfo = "insertImage failed";
        	}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isSuccess = false;
			errorInfo = e.toString();
		}
        
		nativeSaveImageCallback(isSuccess, errorInfo);
	}

	public static String getOSVersion() {
		// Returns the kernel version from the "os.version" system property, or "" when it is not
		// set.
		String osVersion = System.getProperty("os.version"); 
		return (osVersion == null) ? "" : osVersion;
	}

	public static boolean checkHasFeature(String feature){
		return activity.getPackageManager().hasSystemFeature(feature);
    }

	/**
	 * Reports 3 to native code when a location provider is already on; otherwise reports 1 and
	 * opens location settings on the UI thread.
	 */
	public static void requestGPSPermission() {
		if (isGPSEnabled()) {
			nativeGPSAuthCallback(3);
		}
		else {
			nativeGPSAuthCallback(1);
			
			activity.runOnUiThread(new LocationSettingsOpener());
		}
	}

	public static boolean isGPSEnabled() {
		boolean result = false;
		LocationManager locManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		if (locManager != null) {
			// Either GPS or network location counts as enabled.
			result = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		
		return result;
	}
	
	//(0:精度准,1:省电)
    //minTime(s)
    //minDistance(meter) 0 is all update.
	public static void startUpdateLocations(int pPowerType, int pMode, float minDistance,
			float minTime) {
		Criteria criteria = new Criteria();
		if (pPowerType == 0) {
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		} else {
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
		}

		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(false);
		
		LocationManager locManager = (LocationManager)Cocos2dxHelper.activity.getSystemService(Context.LOCATION_SERVICE);
		if (locManager == null) {
			nativeUpdateLocationCallback(false, 0, 0, 0, 0);
			return;
		}

		// With enabledOnly true, getBestProvider returns null when no enabled provider matches,
		// and that null is passed on unchanged.
		final String provider = locManager.getBestProvider(criteria, true);
		
		if(locationListener == null ){
			locationListener = new NativeLocationListener(locManager);
		}
		
		final long milliSecsMinTime = (long) (minTime*1000.0f);
		Cocos2dxHelper.activity.runOnUiThread(new LocationUpdateRequester(locManager, 
				provider, milliSecsMinTime, minDistance
				));
	}

	/**
	 * Removing the listener and clearing the field lets the next startUpdateLocations create a new
	 * one.
	 */
	public static void stopUpdateLocations() {
		LocationManager locManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		if (locManager != null) {
			if(locationListener != null){
				locManager.removeUpdates(locationListener);
				locationListener = null;
			}
		}
	}

	/**
	 * The API object is built once with the first wbtoken; later tokens are ignored. shareToken
	 * must be a decimal number or Long.parseLong throws NumberFormatException.
	 */
	public static void repostSinaWeibo(String shareToken, String urlPicWB, String weiboText, String wbtoken) {
	    if (mMyWeiboOpenApi == null) {
	        mMyWeiboOpenApi = new MyWeiboOpenApi(activity, wbtoken);
	    }

	    mMyWeiboOpenApi.repost(weiboText, Long.parseLong(shareToken), urlPicWB, 0);
	}

	/**
	 * Opens and releases the camera to test access; any exception from open, such as the camera
	 * already in use, gives false.
	 */
	public static boolean isCameraCanUse(){
        boolean canUse = false;
        try {
            Camera mCamera = Camera.open();
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.release();
                canUse = true;
            }
        } catch (RuntimeException e) {
            // 摄像头正在被使用或者无法获得
            Log.e("System.out","RuntimeException:" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("System.out","Exception:" + e.getMessage());
        }
        return canUse;
    }

	/**
	 * Looks up a string resource by name in this app's package; when none exists it logs the key
	 * and returns recvString unchanged.
	 */
	public static String getLocalizedString(String strKey, String recvString){
		int nameID = activity.getResources().getIdentifier(strKey, "string", activity.getPackageName());
		if(nameID != 0){
			return activity.getString(nameID);
		}else{
			LogToEngine("Error-->getLocalizedString:Can not find the value of key:"+strKey);
		}
		return recvString;
	}

	/**
	 * Below API 21 it reports failure to native code at once and returns false; otherwise it
	 * starts ScreenRecordStarter on the UI thread and returns true, meaning the result comes
	 * later. The constructor takes frameRate before record_audio and the two sizes, unlike this
	 * method's order.
	 */
	public static boolean startRecordVideo(final String savePath, final int maxDuration, final float imageWidth,
			final boolean record_audio, final float imageHeight, final float frameRate) {
		boolean needWait = false;
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			nativeStartRecordCallback(false,"Error->:current sdk("+Build.VERSION.SDK_INT+") is lower than 21,this method can not work!");
		}else{
			Cocos2dxHelper.activity.runOnUiThread(new ScreenRecordStarter( savePath,  maxDuration,  frameRate,
					 record_audio,  imageWidth,  imageHeight)); 
			needWait = true;
		}
		return needWait;
	}

	/**
	 * Same API 21 rule as startRecordVideo; below it the stop callback reports failure with an
	 * empty file path.
	 */
	public static void stopRecordVideo() {
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			nativeStopRecordCallback(false,"","Error:current sdk("+Build.VERSION.SDK_INT+") is lower than 21,this method can not work!");
		}else{
			activity.runOnUiThread(new ScreenRecordStopper());  
		}
	}

	/**
	 * kind 0 gives a MINI_KIND thumbnail, 1 gives MICRO_KIND, and any other value falls back to
	 * MICRO_KIND with a logged error. A missing file or an unreadable video returns null.
	 */
	public static Bitmap createVideoThumbnail(String filePath, int kind) {
		File file = new File(filePath); 
		Bitmap b = null;
		if (file != null && file.exists()) {
			int videoKind = MediaStore.Images.Thumbnails.MINI_KIND; 
			if(kind == 0){
				videoKind = MediaStore.Images.Thumbnails.MINI_KIND;
			}else if(kind == 1){
				videoKind =  MediaStore.Images.Thumbnails.MICRO_KIND;
			}else{
				videoKind = MediaStore.Images.Thumbnails.MICRO_KIND;
				LogToEngine("Error-->createVideoThumbnail:the arg kind("+kind+")is not supported,use MICRO_KIND default!");
			}
			b = ThumbnailUtils.createVideoThumbnail(filePath, videoKind);  
			if(b==null){
				LogToEngine("Error-->createVideoThumbnail:can not generate bitmap,the video is corrupt or the format is not supported!path:"+filePath);
			}
		}else{
			LogToEngine("Error-->createVideoThumbnail:file not exist!path:"+filePath);
		}
		return b;
	}

	/**
	 * The check dialog is built on the UI thread through InstallCheckDialog with the given
	 * parameters and expiry in days.
	 */
	public static void checkIMLogin(final float expireDay, final Hashtable<String, String> param) {
		Log.d("System.out","checkIMlogin expireDay:"+expireDay);
		activity.runOnUiThread(new InstallCheckDialog(param,expireDay));
	}

	/**
	 * Reads values kept up to date by Cocos2dxActivity; this class only reads them.
	 */
	public static int getBatteryState(){
		return Cocos2dxActivity.sBatteryStatus;
	}

	public static float getBatteryLevel(){
		return Cocos2dxActivity.sBatteryLevel;
	}

	/**
	 * Implemented in the native library, which must already be loaded; the three private setters
	 * are called from init and retrieveAppWorkPath to hand context, APK path and resource path to
	 * the engine.
	 */
	private static native void nativeSetContext(final Context pContext, final AssetManager pAssetManager);
	private static native void nativeSetApkPath(final String pApkPath);
	private static native void nativeSetResourcePaths(final String pPaths);
	public static native void nativeLogToEngine(final String pLog);
	public static native void nativeCopyAssetsComplete();
	public static native void nativeDownloadOnProgress(float newProgress);
	public static native void nativeDownloadSuccessOne(String fileName);
	public static native void nativeDownloadFailedOne(String fileName);
	public static native void nativeAllDownloadQueueFinished();
	public static native void nativeGetFacebookAccountIdCallback(boolean isLogin, String fbId, String accessToken, String appsflyer_device_id);
	public static native void nativeWebBrowserCloseClick(int nExitCode);
	public static native void nativeOnPageFinishedCallback(boolean canBack, int progress1000, String title);	
	public static native void nativeJsSendDataToPython(int functionNameBufferLength, int count, String encoded);
	public static native void nativeSendToJsCallback(String data);
	public static native void nativeAlertViewOnClick(int index);
	public static native String nativePayResultGetInfo(String status, String errmsg);
	public static native String nativeSZFPayResultGetInfo(String jsonData);
	static native void nativeSetEditTextDialogResult(byte[] pBytesUTF8);//DY: Used to communicate with the prompt
	public static native void nativeGooglePlayQueryCallback(boolean success, String[] err_codeList, String[] skuIDs, String[] prices, String[] responseCodes);
	public static native void nativeGooglePlayConsumeCallback(boolean success, String err_code);
	public static native void nativeGetUniqueIdCallback(boolean success, String uniqueId);
	public static native boolean nativeAppMemoryWarning();
	public static native boolean nativeAppOpenUrlBySourceApp(String url, String sourceApp);
	public static native void nativeGetAdvertisingIdCallback(boolean success, String advertisingId);
	public static native String nativeStrDesEncrypt(String sourceString, String key);
	public static native void nativeUnzipFinishCallback(boolean success, String info);
	public static native void nativeUnzipProgressCallback(float progress);
	public static native void nativeGetServiceNamesCallback(boolean success, String serviceNames);
	public static native void nativeGetImageCallback(String result);
	public static native void nativeSaveImageCallback(boolean success, String result);
	public static native void nativeGPSAuthCallback(int status);
	public static native String nativeExecuteBackgroundLoop();
	public static native void nativeUpdateLocationCallback(boolean success,float latitude, float longitude, float altitude, int flags);
	public static native int nativeGetUtf8StringLength(String pData);
	public static native void nativeWeiboRepostCallback(boolean success, String result);
	public static native void nativeOpenQRScanViewCallback(boolean success, String result);
	public static native void nativeRemoteNotifCallback(boolean success, String token_or_error);
	public static native void nativeStartRecordCallback(boolean success, String filePath);
	public static native void nativeStopRecordCallback(boolean success, String filePath, String errorMsg);
	
	
}
