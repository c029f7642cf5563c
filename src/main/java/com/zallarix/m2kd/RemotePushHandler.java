/*
 * Turns push-service messages into status-bar notifications that open GameActivity, but only while
 * Cocos2dxActivity.sIsForeground is false. onBindSuccessEvent stores the device id as the remote
 * push token. The two receive callbacks build a title and text, choose a build path by API level,
 * and post through NotificationManager. Both callbacks read and advance the same static
 * notificationSlot counter, so notifications from either kind of message share one set of ids.
 */
package com.zallarix.m2kd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.evtevel.extend.DYUtility;
import com.zallarix.pushservice.sdk.NotificationSettings;
import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import java.io.UnsupportedEncodingException;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemotePushHandler extends PushEventHandler {

	/**
	 * Id passed to NotificationManager.notify. On API 11 and above it advances after each post and
	 * wraps from 5 back to 0, so ids 0 to 4 are in use and a sixth post reuses id 0, replacing the
	 * first notification.
	 */
	public static int notificationSlot = 0;

	@Override
	public void onBindSuccessEvent(BoundApplicationInfo info, Context context) {
		Log.w("RemotePushHandler", "Bound: " + info.deviceId);
		// The device id becomes the remote push token by being stored in a static field on
		// Cocos2dxHelper; nothing is returned to the push service.
		Cocos2dxHelper.remotePushToken = info.deviceId;
	}

	@Override
	public NotificationSettings onReceiveCommonMessageEvent(PushMessage message,
			Context context) {

		NotificationSettings settings = new NotificationSettings();
		// The settings are marked digested whether or not a notification is shown, including when
		// message is null or the game is in the foreground.
		settings.digested = true;

		if (message != null) {
			String title = message.commonContentMessage.notificationTitle;
			String msg = message.commonContentMessage.notificationText;
			boolean silent = message.commonContentMessage.silent;

			// A missing or empty title falls back to the app_name string resource.
			if (title == null || title.length() == 0) {
				title = context.getString(R.string.app_name);
			}

			// show notification bar
			Log.d("RemotePushHandler", "msg:" + msg + "foreground:"
					+ Cocos2dxActivity.sIsForeground);
			// While in the foreground nothing is posted; the message is only logged above.
			if (!Cocos2dxActivity.sIsForeground) {
				// Below API 11 the notification starts from the older constructor; its texts and
				// click intent are filled in through Notification.Builder (setLatestEventInfo is gone).
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					Notification nt = new Notification(R.drawable.icon, msg,
							System.currentTimeMillis());

					Intent i = new Intent();
					i.setClassName(context,
							"com.zallarix.m2kd.GameActivity");
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					nt.flags |= Notification.FLAG_AUTO_CANCEL;
					nt = Notification.Builder.recoverBuilder(context, nt).setContentTitle(title).setContentText(msg)
							.setContentIntent(PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE)).build();
					// Silent messages vibrate instead of playing the default sound; defaults is
					// set directly on the Notification after build.
					if (silent)
						nt.defaults = Notification.DEFAULT_VIBRATE;
					else
						nt.defaults = Notification.DEFAULT_SOUND;

					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.notify(notificationSlot, nt);
				} else {
					// From API 11 the whole notification is assembled through the builder; the
					// intent relaunches GameActivity as a launcher entry in a new or reset task.
					Notification.Builder nb = new Notification.Builder(context);

					nb.setSmallIcon(R.drawable.icon);
					nb.setWhen(System.currentTimeMillis());
					nb.setTicker(msg);

					Intent i = new Intent();
					i.setClassName(context,
							"com.zallarix.m2kd.GameActivity");
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					nb.setAutoCancel(true);
					// Every post uses request code 0 and an equal intent, so all these
					// notifications share one PendingIntent; FLAG_IMMUTABLE stops its intent from
					// being changed when it is sent.
					PendingIntent pi = PendingIntent.getActivity(context, 0, i,
							PendingIntent.FLAG_IMMUTABLE);

					nb.setContentTitle(title);
					nb.setContentText(msg);
					nb.setContentIntent(pi);

					if (silent) {
						nb.setDefaults(Notification.DEFAULT_VIBRATE);
					} else {
						nb.setDefaults(Notification.DEFAULT_SOUND);
					}

					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// The builder is handed to DYUtility with channel id "push" and default
					// importance before the notification is built, so whatever that call sets on
					// the builder is part of the posted notification.
					DYUtility.setNotificationChannel(context, nm, nb, "push", NotificationManager.IMPORTANCE_DEFAULT);

					nm.notify(notificationSlot, nb.getNotification());
					// Example: a slot of 4 posts with id 4, becomes 5 and is reset to 0 for the
					// next message.
					notificationSlot++;
					if (notificationSlot >= 5)
						notificationSlot = 0;
				}
			}
		}

		return settings;
	}

	@Override
	public void onReceiveCustomMessageEvent(PushMessage message,
			Context context) {
		NotificationSettings settings = new NotificationSettings();
		settings.digested = true;

		if (message != null) {
			// Custom messages always use the app name as the title; only the text comes from the
			// payload.
			String title = context.getString(R.string.app_name);
			String msg = "";

			try {
				// The payload bytes are decoded as UTF-8 and are expected to hold a JSON object
				// with a "loc-key" string and a "loc-args" array.
				msg = new String(message.payload, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				// If the text is not valid JSON or lacks either key, the JSONException is caught
				// and msg keeps the raw payload text.
				JSONObject jsonObj = new JSONObject(msg);
				String strKey = jsonObj.getString("loc-key");
				JSONArray args_arr = jsonObj.getJSONArray("loc-args");
				String[] args = new String[args_arr.length()];
				for (int i = 0; i < args_arr.length(); i++) {
					// Each argument is converted with toString, so numbers and booleans in
					// loc-args reach the format as their text form.
					args[i] = args_arr.get(i).toString();
				}

				// 通过工程自带strings.xml查找参数格式并转换为所要显示的语言。
				int lsRes = context.getResources().getIdentifier(strKey,
						"string", context.getPackageName());
				// getIdentifier returns 0 when no string resource has that name, and msg then
				// stays the raw JSON text. Example: loc-key "k", a resource k of "%1$s new items"
				// and loc-args ["3"] give "3 new items".
				if (lsRes != 0)
					msg = context.getString(lsRes, args);
				else {
					Log.d("RemotePushHandler", "Can not find the value of key:"
							+ strKey + " in string.xml");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.d("RemotePushHandler", "msg:" + msg + "foreground:"
					+ Cocos2dxActivity.sIsForeground);
			if (!Cocos2dxActivity.sIsForeground) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					Notification nt = new Notification(R.drawable.icon, msg,
							System.currentTimeMillis());

					Intent i = new Intent();
					i.setClassName(context,
							"com.zallarix.m2kd.GameActivity");
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					nt.flags |= Notification.FLAG_AUTO_CANCEL;
					nt = Notification.Builder.recoverBuilder(context, nt).setContentTitle(title).setContentText(msg)
							.setContentIntent(PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE)).build();
					nt.defaults = Notification.DEFAULT_SOUND;

					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.notify(notificationSlot, nt);
				} else {
					Notification.Builder nb = new Notification.Builder(context);

					nb.setSmallIcon(R.drawable.icon);
					nb.setWhen(System.currentTimeMillis());
					nb.setTicker(msg);

					Intent i = new Intent();
					i.setClassName(context,
							"com.zallarix.m2kd.GameActivity");
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					nb.setAutoCancel(true);
					PendingIntent pi = PendingIntent.getActivity(context, 0, i,
							PendingIntent.FLAG_IMMUTABLE);

					nb.setContentTitle(title);
					nb.setContentText(msg);
					nb.setContentIntent(pi);

					// Custom messages always use the default sound; the message's silent flag is
					// not read on this path.
					nb.setDefaults(Notification.DEFAULT_SOUND);

					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					DYUtility.setNotificationChannel(context, nm, nb, "push", NotificationManager.IMPORTANCE_DEFAULT);

					nm.notify(notificationSlot, nb.getNotification());
					notificationSlot++;
					if (notificationSlot >= 5)
						notificationSlot = 0;
				}
			}
		}

	}

}
