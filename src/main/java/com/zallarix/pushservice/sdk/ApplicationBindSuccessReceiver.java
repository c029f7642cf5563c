/*
 * Receives the bind-success broadcast, reads the BoundApplicationInfo from its
 * "BOUNDED_APPLICATION_INFO" extra and passes it, with the context, to ZallarixPushProxy for the
 * app's handler.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;

class ApplicationBindSuccessReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BoundApplicationInfo applicationInfo = (BoundApplicationInfo) intent
				.getSerializableExtra("BOUNDED_APPLICATION_INFO");
		ZallarixPushProxy.onBindApplicationSuccess(applicationInfo, context);
	}

}
