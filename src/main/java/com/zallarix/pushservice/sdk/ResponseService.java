/*
 * Runs once per start: it copies every extra into a new intent, sends it under the requested
 * action to this package only, then stops itself.
 */
package com.zallarix.pushservice.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The application side of BroadcastUtil.sendBroadcastResponseAsService: re-broadcasts the push
 * service's event (BROADCAST_ACTION) inside this application.
 */
public class ResponseService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		Intent responseIntent = new Intent();
		responseIntent.putExtras(intent.getExtras());
		responseIntent.setAction(intent.getStringExtra("BROADCAST_ACTION"));
		responseIntent.setPackage(getPackageName());
		// Lets the broadcast reach this package even while it is in the stopped state.
		responseIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		sendBroadcast(responseIntent);

		// START_NOT_STICKY means the system won't restart the service with a null intent after it
		// is killed.
		stopSelf();

		return START_NOT_STICKY;
	}
}
