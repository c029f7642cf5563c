/*
 * Static entry point for the app and for the SDK's receivers. bindPushService stores the handler's
 * class name in shared preferences, and initializeHandler later reads it back and instantiates the
 * class lazily, so a handler can be built in whichever process receives the event. The handler and
 * its failure flag are static and kept per process, and every callback is skipped when no handler
 * could be made. The group calls first wake the service, then send their request after a delay.
 */
package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.LogProxy;
import com.zallarix.pushservice.sdk.shared.ServiceAppSelector;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import org.slf4j.Logger;

public class ZallarixPushProxy {

	public final static int JOIN_GROUPS_REQUEST_CODE = 39048;

	private static PushEventHandler sPushEventHandler = null;

	/**
	 * Once a reflective load has failed, this flag stays set for the life of the process, so later
	 * events skip the handler without retrying.
	 */
	private static boolean sPushEventHandlerError = false;

	public static final String PREFERENCE_STORAGE_NAME = "ZALLARIX_PUSH_STORAGE";

	public static final String KEY_EVENT_HANDLER_CLASS_NAME = "KEY_EVENT_HANDLER_CLASS_NAME";

	static Logger mLogger = LogProxy
			.getLogger(ZallarixPushProxy.class);

	public static void bindPushService(
			final Class<? extends PushEventHandler> pushEventHandlerClass,
			final Context context) {
		// commit finishes the write before the bind request is broadcast, so the class name is
		// stored first; the thread keeps this disk write off the caller.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences prefs = context.getSharedPreferences(
						PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(KEY_EVENT_HANDLER_CLASS_NAME,
						pushEventHandlerClass.getName());
				editor.commit();

				Intent intent = new Intent();
				intent.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
				intent.setPackage(context.getPackageName());
				// The caller's package name travels in this extra, while setPackage limits
				// delivery of the intent to the app's own package.
				intent.putExtra("BIND_APPLICATION_PACKAGE_NAME",
						context.getPackageName());
				BroadcastUtil.sendBroadcastRequestAsService(context, intent);
			}
		}).start();
	}

	public static void joinGroups(final String[] groupIds,
			final Context context) {
		// 执行此函数前，首先唤醒服务
		Intent wakeIntent = new Intent();
		// The wake broadcast goes to the app's own package; the request follows after a one-second
		// pause on a worker thread, which is the only wait for the service to start.
		wakeIntent.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
		wakeIntent.setPackage(context.getPackageName());
		context.sendBroadcast(wakeIntent);

		// 延时等待服务启动
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// If the sleep is interrupted, this is logged and the request is still sent.
					mLogger.warn("Sleep interrupted.",
							e);
				}
				String pushServicePackage = ServiceAppSelector.select(context,
						null);
				Intent intent = new Intent("com.zallarix.pushservice.sdk.action.JOIN_GROUPS");
				intent.setPackage(pushServicePackage);
				intent.putExtra(
						"JOIN_GROUP_IDS",
						groupIds);
				BroadcastUtil.sendBroadcastRequestAsService(context, intent);
			}
		}).start();
	}

	public static void quitGroups(final String[] groupIds,
			final Context context) {
		// Same wake, delay and send sequence as joinGroups, but with the QUIT_GROUPS action and
		// the QUIT_GROUP_IDS extra.
		Intent intent = new Intent();
		intent.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					mLogger.warn("Sleep interrupted.",
							e);
				}

				String pushServicePackage = ServiceAppSelector.select(context,
						null);
				Intent intent = new Intent("com.zallarix.pushservice.sdk.action.QUIT_GROUPS");
				intent.setPackage(pushServicePackage);
				intent.putExtra(
						"QUIT_GROUP_IDS",
						groupIds);
				BroadcastUtil.sendBroadcastRequestAsService(context, intent);
			}
		}).start();
	}

	static void onBindApplicationSuccess(BoundApplicationInfo applicationInfo,
			Context context) {
		// Each callback first makes sure a handler exists; if none does, the event is dropped.
		if (initializeHandler(context)) {
			sPushEventHandler.onBindSuccessEvent(applicationInfo, context);
		}
	}

	static void onClickCommonMessageEvent(Bundle intentExtras,
			PushMessage message, Context context) {
		if (initializeHandler(context)) {
			sPushEventHandler.onClickCommonMessageEvent(intentExtras, message,
					context);
		}
	}

	static void onReceiveCustomMessageEvent(PushMessage message, Context context) {
		if (initializeHandler(context)) {
			sPushEventHandler.onReceiveCustomMessageEvent(message, context);
		}
	}

	static NotificationSettings onReceiveCommonMessageEvent(
			PushMessage message, Context context) {
		if (initializeHandler(context)) {
			return sPushEventHandler.onReceiveCommonMessageEvent(message,
					context);
		}
		// Without a handler, new default settings are returned, so the caller never receives null.
		return new NotificationSettings();
	}

	/**
	 * @return true if initialization was successful.
	 */
	private static boolean initializeHandler(Context context) {
		// Loading is attempted only while no handler exists and no earlier attempt has failed;
		// after that, the cached result decides.
		if (sPushEventHandler == null && !sPushEventHandlerError) {
			SharedPreferences prefs = context.getSharedPreferences(
					PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS);
			String pushEventHandlerClassName = prefs.getString(
					KEY_EVENT_HANDLER_CLASS_NAME, null);
			// A missing name means bindPushService has not stored one. This case is logged but
			// leaves the error flag clear, so the next event tries again.
			if (pushEventHandlerClassName != null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends PushEventHandler> handlerClass = (Class<? extends PushEventHandler>) Class
							.forName(pushEventHandlerClassName);
					// newInstance needs an accessible no-argument constructor. A failure here, or
					// an unknown class name, sets the error flag permanently.
					sPushEventHandler = handlerClass.newInstance();
					return true;
				} catch (InstantiationException e) {
					sPushEventHandlerError = true;
					mLogger
							.error("Your PushEventHandler should have a public constructor with no parameters",
									e);
				} catch (IllegalAccessException e) {
					sPushEventHandlerError = true;
					mLogger
							.error("Your PushEventHandler should have a public constructor with no parameters",
									e);
				} catch (ClassNotFoundException e) {
					sPushEventHandlerError = true;
					mLogger
							.error("PushEventHandler not found. This is probably due to a change in the name of your PushEventHandler. Never change the class name or obscure this class in production!",
									e);
				}
			} else {
				mLogger
						.error("Client not registered yet. Please bind application before sending push messages.");
			}

			return false;
		}
		// On later calls, this reports whether a handler was loaded; it returns false once the
		// error flag is set.
		return sPushEventHandler != null;
	}

}
