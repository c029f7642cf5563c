/*
 * Base class that an application extends to receive push events. ZallarixPushProxy creates it by
 * reflection from a stored class name and calls it on bind success, on incoming messages and on
 * clicks. Subclasses must supply the bind callback and the custom-message callback, while common
 * messages have default behaviour.
 */
package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.shared.LogProxy;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import org.slf4j.Logger;

public abstract class PushEventHandler {

	private static Logger mLogger = LogProxy
			.getLogger(PushEventHandler.class);

	/**
	 * Public constructor -- you must implement a public no-parameter
	 * constructor.
	 */
	public PushEventHandler() {
	}

	public abstract void onBindSuccessEvent(BoundApplicationInfo applicationInfo, Context context);

	/**
	 * 方便简单地获取普通通知的参数，并可以进行一些计算。
	 */
	public NotificationSettings onReceiveCommonMessageEvent(
			PushMessage message, Context context) {
		return new NotificationSettings();
	}

	public void onClickCommonMessageEvent(Bundle bundle,
			PushMessage pushMessage, Context context) {
		Intent intent;
		try {
			// The message's intent field must hold a fully qualified class name; if that class
			// cannot be loaded, the click is logged and dropped.
			intent = new Intent(context, Class
					.forName(pushMessage.commonContentMessage.intent));
		} catch (ClassNotFoundException e) {
			mLogger
					.warn("No activity definition found for "
							+ pushMessage.commonContentMessage.intent
							+ ", will not start activity.", e);
			return;
		}
		intent.putExtras(bundle);
		// NEW_TASK is required because the context comes from a broadcast receiver, not from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public abstract void onReceiveCustomMessageEvent(PushMessage message,
			Context context);

}
