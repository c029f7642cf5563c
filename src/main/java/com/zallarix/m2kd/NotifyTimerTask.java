/*
 * Runs on each tick of the service's timer. It ends background mode once 300 seconds have passed
 * and, at most once every 180 seconds, asks the service to show due notifications.
 */
package com.zallarix.m2kd;

import android.util.Log;

import java.util.TimerTask;

class NotifyTimerTask extends TimerTask {
	
	final DYNotificationService service;
	NotifyTimerTask(DYNotificationService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		int now = (int)(System.currentTimeMillis() / 1000);
		if (service.inBackground && service.backgroundSince + 300 <= now) {
			service.inBackground = false;
			Log.d("System.out", "Background Run stop!");
			service.backgroundSince = now;
		}
		
		// lastSyncTime starts at 0, so the first tick always runs a check.
		if (service.lastSyncTime + 180 <= now) {
			service.showDueNotifications(now);
			service.lastSyncTime = now;
		}
		
		if (service.lastFlushTime + 60 <= now) {
		}
	}
}
