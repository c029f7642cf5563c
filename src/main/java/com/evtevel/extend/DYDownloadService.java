/*
 * Started service that runs a background file download from intent extras and clears notification
 * 10624 at each start and when destroyed. Only start_type 200 does anything. It needs a URL list,
 * a destination directory and a file name list; if any is missing, the Cocos2dxHelper failure and
 * all-finished callbacks fire at once. Otherwise the destination gets a trailing slash, its
 * directories are created, and a DownloadTask thread starts with the texts and icon number from
 * the extras.
 */
package com.evtevel.extend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import org.evtevel.lib.Cocos2dxHelper;

public class DYDownloadService extends Service {

	/**
	 * Checked by startDownload: while it is true, new download requests are dropped.
	 */
	public static boolean running = false;
	Notification.Builder builder;
	NotificationManager notificationManager;

	Handler handler = new NotificationHandler(this);

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is driven only through start intents.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("System.out", "DYDownloadService onStart");
		if (notificationManager != null)
			notificationManager.cancel(10624);
		// A null intent, or any start_type other than 200, is ignored.
		if (intent != null) {
			switch (intent.getIntExtra("start_type", 0)) {
			case 200:
				String[] downLoadList = intent.getStringArrayExtra("download_list");
				String downLoadDst = intent.getStringExtra("download_dst");
				boolean canResume = intent.getBooleanExtra("can_resume", false);
				String progressText = intent.getStringExtra("progress_text");
				String success_title = intent.getStringExtra("success_title");
				String success_msg = intent.getStringExtra("success_msg");
				String failed_title = intent.getStringExtra("failed_title");
				String failed_msg = intent.getStringExtra("failed_msg");
				int iconNum = intent.getIntExtra("icon_num", 0);
				String[] fileNameList = intent.getStringArrayExtra("fileName_list");
				if (downLoadList == null || downLoadDst == null || fileNameList == null) {
					Cocos2dxHelper.downloadFailOneCallback("");
					Cocos2dxHelper.downloadAllFinishCallback();
				} else
					startDownload(downLoadList, downLoadDst, canResume, progressText, success_title, success_msg,
							failed_title, failed_msg, iconNum, fileNameList);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The builder and notification channel are set up here, which Android runs before any
		// onStart.
		builder = new Notification.Builder(this);
		DYUtility.setNotificationChannel(this, notificationManager, builder, "download", NotificationManager.IMPORTANCE_LOW);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (notificationManager != null) {

			notificationManager.cancel(10624);
		}
		notificationManager = null;
		builder = null;
	}

	private void startDownload(final String[] downLoadList, final String downLoadDst, final boolean canResume,
			final String progressText, final String success_title, final String success_msg, final String failed_title,
			final String failed_msg, final int iconNum, final String[] fileNameList) {
		if (running == true)
			return;
		String dst = downLoadDst;
		// Example: "/sdcard/game" becomes "/sdcard/game/"; a path already ending in '/' is kept as
		// is.
		if (dst.charAt(dst.length() - 1) != '/') {
			dst = dst + "/";
		}
		File dirFile = new File(dst);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		new Thread(new DownloadTask(this, downLoadList, progressText, iconNum, fileNameList, dst, canResume, success_title,
				success_msg, failed_title, failed_msg)).start();
	}
}
