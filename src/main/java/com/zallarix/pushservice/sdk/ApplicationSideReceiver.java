/*
 * Dispatches the push service's broadcasts to the application by action string. Message clicks,
 * incoming messages and bind success each go to their own receiver, which is held as an instance
 * field and called directly instead of being registered.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 该Receiver用于处理后台向应用发送的事件
 * 
 */
public class ApplicationSideReceiver extends BroadcastReceiver {

	private PushMessageClickReceiver mPushMessageClickReceiver = new PushMessageClickReceiver();

	private PushMessageReceiver mPushMessageReceiver = new PushMessageReceiver();

	private ApplicationBindSuccessReceiver mApplicationBindSuccessReceiver = new ApplicationBindSuccessReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions that match no case fall out of the switch and are ignored.
		switch (intent.getAction()) {
		case "com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK":
			mPushMessageClickReceiver.onReceive(context, intent);
			break;
		case "com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE":
			mPushMessageReceiver.onReceive(context, intent);
			break;
		case "com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS":
			mApplicationBindSuccessReceiver.onReceive(context, intent);
			break;
		}
	}

}
