/*
 * Hosts the game engine and relays game-side requests to Android. Lifecycle callbacks send
 * start-type intents to DYNotificationService: init on create, foreground on resume, background on
 * pause and destroy on destroy. The static local-notification helpers send add and remove requests
 * the same way. Other static helpers check and copy bundled resources, fetch strings, create a
 * shortcut and start background downloads. Several of them use the instance field, so onCreate
 * must have run first.
 */
package com.zallarix.m2kd;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.plugin.PluginWrapper;
import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.speech.ActivityHolder;
import com.evtevel.extend.LocalNotificationMessage;
import com.tracker.ads.events.AdwordsEventTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxGLSurfaceView;
import org.evtevel.lib.Cocos2dxHelper;

public class GameActivity extends Cocos2dxActivity {

	/**
	 * Also used as the Intent extra key for the message passed to DYNotificationService.
	 */
	public final static String MAIN_ACTIVITY_NAME = "com.zallarix.m2kd.GameActivity";
	/**
	 * Start types read by DYNotificationService.onStart from the SERVICE_START_TYPE extra;
	 * SERVICE_REMOVE_TAG carries the id to remove.
	 */
	public static final int SERVICE_START_FROM_INIT = 0;
	public static final int SERVICE_START_FROM_GAME = 1;
	public static final int SERVICE_ADD_MSG_FROM_GAME = 2;
	public static final int SERVICE_DESTORY_ACTIVITY = 3;
	public static final int SERVICE_REMOVE_NOTIF_MSG = 4;
	public static final int SERVICE_REMOVE_ALL_NOTIFS_MSG = 5;
	public static final int SERVICE_ACTIVITY_BACKGROUND = 6;
	public static final int SERVICE_ACTIVITY_FOREGROUND = 7;
	public static final String SERVICE_START_TYPE = "startType";
	public static final String SERVICE_REMOVE_TAG = "removeTag";

	/**
	 * Set in onCreate; the static helpers that read it throw if called before then.
	 */
	static GameActivity instance = null;
	public static boolean sNeedCopyAssets = false;
	public static List<String> sNeedCopyList = null;

	private final boolean trackingEnabled = false;
	private final boolean logEnabled = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The engine expects the class name in slash form, e.g. com/zallarix/m2kd/GameActivity.
		Cocos2dxHelper.setGameActivityFullName(this.MAIN_ACTIVITY_NAME.replace(".", "/"));

		// Assigned ahead of super.onCreate, so they are already set while the base class runs its
		// setup.
		this.useFmod = false;
		this.useBatteryMonitor = false;
		super.onCreate(savedInstanceState);

		// Must be set before startServiceFromInit, which uses instance as the Context.
		this.instance = this;
		Cocos2dxHelper.retrieveAppWorkPath("com.zallarix.m2kd");
		ActivityHolder.setActivity(this);
		setOrientationMode(0);
		// Start local notification service
		this.startServiceFromInit();
		
		ZallarixPushProxy.bindPushService(RemotePushHandler.class, this);
	}

	
	@Override
    protected void onResume(){
		// Switches the service back to 60-second ticks.
		sendForegroundToService();
		AdwordsEventTracker.trackLaunch(getApplicationContext(),getIntent().getData());
		super.onResume();
	}	
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Puts the service in background mode with 10-second ticks.
		sendBackgroundToService();
	}

	@Override
	protected void onDestroy() {
		sendDestroyToService();
		super.onDestroy();
	}
	


	@Override
	public Cocos2dxGLSurfaceView createGLSurfaceView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// Red, green and blue at 5, 6 and 5 bits with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
	
		PluginWrapper.init(this);
		PluginWrapper.setGLSurfaceView(glSurfaceView);
		return glSurfaceView;
	}

	
	/**
	 * Key 0 gives the app name, 1 the copy message and 2 the recover message; any other key gives
	 * "".
	 */
	public static String getProjectString(int key) {

		String projectString = "";
		switch (key) {
		case 0:
			projectString = instance.getResources().getString(R.string.app_name);
			break;
		case 1:
			projectString = instance.getResources().getString(R.string.copy_msg);
			break;
		case 2:
			projectString = instance.getResources().getString(R.string.recover_msg);
			break;
		default:
			break;
		}
		return projectString;
	}

	/**
	 * True only when Resources.pak exists under the resource path, ResMini.pak does not, and the
	 * APK assets contain ResMini.pak.
	 */
	public static boolean checkIsMiniApkCoverOfficalApk() {
		boolean bRet = false;

		if ("ResMini.pak".length() != 0
				&& "Resources.pak".length() != 0
				&& "ResMini.pak".contains(".")
				&& "Resources.pak".contains(".")) {
			String mainHdPackFilePath = Cocos2dxHelper.sResourcePath
					+ "Resources.pak";
			File mainHdPackFile = new File(mainHdPackFilePath);

			String miniHdPackFilePath = Cocos2dxHelper.sResourcePath
					+ "ResMini.pak";
			File miniHdPackFile = new File(miniHdPackFilePath);

			// 真实包存在、缓存小包不存在,检查APK包内有没有小包
			if (mainHdPackFile.exists() && !miniHdPackFile.exists()) {
				InputStream is = null;
				// Opening the asset only tests that it exists; an IOException leaves the result
				// false.
				try {
					is = instance.getResources().getAssets()
							.open("ResMini.pak");
					is.close();
					bRet = true;

				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		}
		return bRet;
	}

	/**
	 * Each bundled path missing under sResourcePath is appended to sNeedCopyList and sets
	 * sNeedCopyAssets; the flag is never reset here.
	 */
	public static boolean checkNeedCopyAssets() {
		for (int i = 0; i < GameAssets.assetPaths.length; i++) {
			String filePath = Cocos2dxHelper.sResourcePath
					+ GameAssets.assetPaths[i];
			File assetsFile = new File(filePath);
			if (!assetsFile.exists()) {
				sNeedCopyAssets = true;

				if (sNeedCopyList == null)
					sNeedCopyList = new ArrayList<String>();
				sNeedCopyList.add(GameAssets.assetPaths[i]);

				Cocos2dxHelper.LogToEngine(
						"External miss resources->file:" + GameAssets.assetPaths[i]);

			}
		}

		return sNeedCopyAssets;
	}

	public static long copyAssetsToDir(String desDirPath) {
		long retSize = 0;
		// When files are missing, only those are copied, with the last argument false; otherwise
		// every path is copied with true, after presetting the total size to 75,000,000.
		if (sNeedCopyAssets) {
			int assetSize = sNeedCopyList.size();
			String[] srcFilePaths = new String[assetSize];
			for (int i = 0; i < assetSize; ++i) {
				srcFilePaths[i] = sNeedCopyList.get(i);
			}
			retSize = Cocos2dxHelper.copyAssetsToDirInternal(
					desDirPath, "Resources", srcFilePaths,
					false);
		} else {
			Cocos2dxHelper.sAssetsTotalSize = 75000000L;
			retSize = Cocos2dxHelper.copyAssetsToDirInternal(
					desDirPath, "Resources", GameAssets.assetPaths,
					true);
		}

		return retSize;
	}

	public static void createShortCut() {
		String m2kdShortCut = "short_cut_m2kd";
		//优先是否创建过"m2kd"的快捷方式，如果创建过则不再创建
		String shortCutTrue = Cocos2dxHelper.getStringForKey(m2kdShortCut,
				"");
		// The flag is stored before the task is posted, so the shortcut is requested at most once
		// even if adding it fails.
		if (!shortCutTrue.equals("true")) {
			Cocos2dxHelper.setStringForKey(m2kdShortCut, "true");
			instance.runOnUiThread(new ShortcutTask());
		}
	}
	
	private void startServiceFromInit() {

		Intent service = new Intent();
		service.setClass(instance, DYNotificationService.class);
		service.putExtra(SERVICE_START_TYPE, SERVICE_START_FROM_INIT);

		instance.startService(service);
	}
	
	private void sendDestroyToService() {

		Intent service = new Intent();
		service.setClass(instance, DYNotificationService.class);
		service.putExtra(SERVICE_START_TYPE, SERVICE_DESTORY_ACTIVITY);

		instance.startService(service);
	}
	
	private void sendBackgroundToService() {

		Intent service = new Intent();
		service.setClass(instance, DYNotificationService.class);
		service.putExtra(SERVICE_START_TYPE, SERVICE_ACTIVITY_BACKGROUND);

		instance.startService(service);
	}
	
	private void sendForegroundToService() {

		Intent service = new Intent();
		service.setClass(instance, DYNotificationService.class);
		service.putExtra(SERVICE_START_TYPE, SERVICE_ACTIVITY_FOREGROUND);

		instance.startService(service);
	}
	
	/**
	 * time is in epoch seconds: delay 3600 at second 1,000,000 gives 1,003,600. tag becomes the
	 * message id, so it replaces any pending message and shown notification with the same id.
	 */
	public static void addLocalNotification(int delay, int repeat, String title, String message, boolean sound, String soundUrl, int tag)
	{
		LocalNotificationMessage newMsg = new LocalNotificationMessage();
		newMsg.id = tag;
		newMsg.title = title;
		newMsg.message = message;
		newMsg.time = System.currentTimeMillis() / 1000 + delay;
		newMsg.repeat = repeat;
		newMsg.sound = sound;
		newMsg.soundUri = soundUrl;
		//create intent
		Intent service = new Intent();
		service.setClass(instance, DYNotificationService.class);
		service.putExtra(MAIN_ACTIVITY_NAME, newMsg);
		service.putExtra(SERVICE_START_TYPE, SERVICE_ADD_MSG_FROM_GAME);

		instance.startService(service);
	}

	/**
	 * tag is the message id, used both for the stored entry and for the notification to cancel.
	 */
	public static void removeLocalNotification(int tag) {
		// create intent
		Intent service = new Intent();
		service.setClass(instance, DYNotificationService.class);
		service.putExtra(SERVICE_START_TYPE, SERVICE_REMOVE_NOTIF_MSG);
		service.putExtra(SERVICE_REMOVE_TAG, tag);

		instance.startService(service);
	}

	public static void removeAllLocalNotifications() {
		// create intent
		Intent service = new Intent();
		service.setClass(instance, DYNotificationService.class);
		service.putExtra(SERVICE_START_TYPE, SERVICE_REMOVE_ALL_NOTIFS_MSG);
		
		instance.startService(service);
	}
	
	public static void downloadByQueueBackground(String [] urls, String filePath,boolean canResume, String progressText, 
			String successTitle, String successMsg, String failedTitle, String failedMsg, String[] fileNames){
		// Passed on by position: DYDownloadService uses them as the resume flag, the progress text,
		// the success and failure notices' titles and texts, and the file names (one per URL).
		Cocos2dxHelper.downloadByQueueBackgroundInternal(urls, filePath,
				canResume,progressText,successTitle,successMsg,failedTitle,failedMsg,R.drawable.icon,fileNames);
	}
	
}
