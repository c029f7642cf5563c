/*
 * Turns an incoming push message into app-side behaviour according to its style. Style 1 becomes a
 * system notification built from the message text and from the settings the app's handler returns.
 * Style 2 goes straight to the handler's custom-message callback, and any other style is ignored.
 * Tapping the notification sends a broadcast back to this package, which ApplicationSideReceiver
 * routes to the click receiver.
 */
package com.zallarix.pushservice.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;

import com.evtevel.extend.DYUtility;
import com.zallarix.pushservice.sdk.shared.LogProxy;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import java.io.Serializable;
import java.util.Iterator;

import org.slf4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushMessageReceiver extends BroadcastReceiver {

	private Logger mLogger = LogProxy.getLogger(PushMessageReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {

		PushMessage pushMessage = (PushMessage) intent
				.getSerializableExtra("APP_PUSH_MESSAGE");

		// 普通消息
		if (pushMessage.style == 1) {
			NotificationSettings settings = ZallarixPushProxy
					.onReceiveCommonMessageEvent(pushMessage, context);
			// When the handler sets digested, nothing is posted here.
			if (!settings.digested) {
				Notification.Builder builder = new Notification.Builder(context);
				// 默认设置图标
				int iconResId;
				// -1 means no icon was chosen, so the application's icon is used instead; if the
				// package lookup fails, the id stays 0.
				if (settings.smallIconResId != -1) {
					iconResId = settings.smallIconResId;
				} else {
					iconResId = 0;
					try {
						iconResId = context.getPackageManager()
								.getApplicationInfo(context.getPackageName(),
										0).icon;
					} catch (PackageManager.NameNotFoundException e) {
						mLogger.error(
								"Cannot find the package, may be unistalling itself.",
								e);
					}
				}
				builder.setSmallIcon(iconResId);
				builder.setContentTitle(
						pushMessage.commonContentMessage.notificationTitle);
				builder.setContentText(
						pushMessage.commonContentMessage.notificationText);
				builder.setTicker(
						pushMessage.commonContentMessage.notificationText);

				// Silent messages keep the builder's default sound and priority; all other
				// messages get the default notification sound and high priority.
				if (!pushMessage.commonContentMessage.silent) {
					builder.setSound(RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					builder.setPriority(Notification.PRIORITY_HIGH);
				}

				// 设置点击
				Intent clickIntent = new Intent();
				try {
					// Each top-level key becomes a click-intent extra. Serializable values are put
					// as they are, nested objects or arrays are stored as their JSON text, and
					// anything else is skipped. If the JSON cannot be parsed, no extras are added.
					JSONObject intentExtrasJson = new JSONObject(
							pushMessage.commonContentMessage.intentExtras);
					Iterator<String> keys = intentExtrasJson.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						Object element = intentExtrasJson.get(key);
						if (element instanceof Serializable) {
							clickIntent.putExtra(key, (Serializable) element);
						} else if (element instanceof JSONObject
								|| element instanceof JSONArray) {
							clickIntent.putExtra(key, element.toString());
							mLogger
									.warn("IntentExtras does not support nested object, will generate json string for field:"
											+ key);
						} else {
							mLogger
									.warn("IntentExtras does not support nested object, will skip field:"
											+ key);
						}
					}
				} catch (JSONException e) {
					mLogger
							.warn("Malformed JSON data from Push Message Extras, Will skip these data",
									e);
				}
				clickIntent.putExtra("APP_PUSH_MESSAGE",
						pushMessage);
				clickIntent.setAction(
						"com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK");
				clickIntent.setPackage(context.getPackageName());
				// The PendingIntent's request code is the millisecond clock cast to int, which
				// keeps only the low 32 bits; for example, 2,147,483,650 becomes -2,147,483,646.
				// Distinct codes give each notification its own one-shot intent with its own
				// extras.
				clickIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				// 请求码使用毫秒级时间戳
				builder.setContentIntent(
						PendingIntent.getBroadcast(context, (int) System
								.currentTimeMillis(), clickIntent,
								PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
				builder.setAutoCancel(true);

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				DYUtility.setNotificationChannel(context, notificationManager, builder, "push", NotificationManager.IMPORTANCE_DEFAULT);
				// For a non-negative clock, the id is the clock modulo Integer.MAX_VALUE, so
				// 2,147,483,650 ms gives id 3; two messages share an id only when their times
				// differ by a multiple of MAX_VALUE ms.
				notificationManager
						.notify(
								(int) (System.currentTimeMillis()
										% Integer.MAX_VALUE),
								builder.build());
			}
			// 自定义消息
		} else if (pushMessage.style == 2) {
			ZallarixPushProxy.onReceiveCustomMessageEvent(pushMessage, context);
		}

	}

}
