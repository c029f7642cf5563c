/*
 * Runs on the thread whose Looper it was created with and turns DownloadTask's messages into one
 * notification with a fixed id: what 0 shows progress, 1 success, 2 failure and 3 cancels it. All
 * cases reuse the service's shared builder, so each case resets the icon, time and content view
 * before setting its own title, text and tap action. Because the id is the same, each notify call
 * replaces the previous notification.
 */
package com.evtevel.extend;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.evtevel.lib.Cocos2dxHelper;

class NotificationHandler extends Handler {
	
	final DYDownloadService service;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so handleMessage runs
	 * there, not on the download thread.
	 */
	NotificationHandler(DYDownloadService service) {
		super();
		this.service = service;
	}

	public void handleMessage(Message msg) {
		// Below Honeycomb every message is ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
		switch (msg.what) {
		case 0:
			Bundle data = msg.getData();

			int progress;
			int iconNum;

			String progressText = data.getString("progress_text");
			iconNum = data.getInt("icon_num");
			// 0.75 becomes 75 and is shown as "75%"; the cast truncates, so 0.999 shows as 99%.
			progress = (int) (data.getFloat("progress_num") * 100);

			this.service.builder.setSmallIcon(iconNum);
			this.service.builder.setWhen(System.currentTimeMillis());
			// Ongoing keeps the progress notification from being swiped away during the download.
			this.service.builder.setOngoing(true);
			this.service.builder.setContent(null);
            Intent nothing = new Intent();
            // Tapping the progress notification fires an empty Intent.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    this.service, 0, nothing, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            this.service.builder.setContentTitle(progressText);
            this.service.builder.setContentText(progress+"%");
            this.service.builder.setContentIntent(contentIntent);
            // Older releases use getNotification and newer ones use build(); both post under id
            // 10624.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)this.service.notificationManager.notify(10624,
                    this.service.builder.getNotification());
            else this.service.notificationManager.notify(10624, this.service.builder.build());
			break;
		case 1:
			this.service.builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
			this.service.builder.setAutoCancel(true);
			this.service.builder.setWhen(System.currentTimeMillis());
			this.service.builder.setContent(null);

			data = msg.getData();
			String title = data.getString("success_title");
			String content = data.getString("success_msg");
			
			//点击通知时打开游戏界面
			Intent intent = new Intent();
			// The stored activity name is slash-separated, so slashes become dots to form a class
			// name.
			intent.setClassName(this.service,
					Cocos2dxHelper.sGameActivityFullName.replace("/", "."));
			// Request code 0 with FLAG_UPDATE_CURRENT makes the success and failure cases update
			// the same PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(this.service, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			this.service.builder.setContentTitle(title);
	        this.service.builder.setContentText(content);
            this.service.builder.setContentIntent(pendingIntent);
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)this.service.notificationManager.notify(10624,
                    this.service.builder.getNotification());
            else this.service.notificationManager.notify(10624, this.service.builder.build());
			break;

		case 2:
			this.service.builder.setSmallIcon(android.R.drawable.stat_sys_warning);
			this.service.builder.setAutoCancel(true);
			this.service.builder.setWhen(System.currentTimeMillis());
			this.service.builder.setContent(null);

			data = msg.getData();
			String failedTitle = data.getString("failed_title");
			String failedContent = data.getString("failed_msg");

			intent = new Intent();
			intent.setClassName(this.service,
					Cocos2dxHelper.sGameActivityFullName.replace("/", "."));
			pendingIntent = PendingIntent.getActivity(this.service, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			this.service.builder.setContentTitle(failedTitle);
	        this.service.builder.setContentText(failedContent);
            this.service.builder.setContentIntent(pendingIntent);
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)this.service.notificationManager.notify(10624,
                    this.service.builder.getNotification());
            else this.service.notificationManager.notify(10624, this.service.builder.build());
			break;
		case 3:
            // Removes whichever notification is currently posted under id 10624.
            this.service.notificationManager.cancel(10624);
			break;
        default:
            break;
		}
	}
}
