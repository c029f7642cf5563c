/*
 * Handles a tap on a push notification. It takes the PushMessage out of the extras, hands the
 * message and the remaining extras to the app's handler through ZallarixPushProxy, then announces
 * the tap with a PUSH_MESSAGE_CLICKED broadcast.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.shared.LogProxy;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import org.slf4j.Logger;

class PushMessageClickReceiver extends BroadcastReceiver {

	private static Logger mLogger = LogProxy
			.getLogger(PushMessageClickReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		PushMessage pushMessage = (PushMessage) bundle
				.getSerializable("APP_PUSH_MESSAGE");

		// Removing the message first leaves only the extras copied from intentExtras, which the
		// default handler puts on the activity it starts.
		bundle.remove("APP_PUSH_MESSAGE");
		ZallarixPushProxy
				.onClickCommonMessageEvent(bundle, pushMessage, context);

		Intent messageClickedBroadcastIntent = new Intent();
		messageClickedBroadcastIntent.setAction("com.zallarix.pushservice.sdk.event.PUSH_MESSAGE_CLICKED");
		messageClickedBroadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(messageClickedBroadcastIntent);
	}
}
