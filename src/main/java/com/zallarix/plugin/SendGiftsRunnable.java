package com.zallarix.plugin;

import com.zallarix.facebook.FacebookHelper;

/**
 * Runnable that sends a Facebook game request of the "send" kind (a gift of objectId with data);
 * the outcome goes to native code through SendGiftsCallback.
 */
final class SendGiftsRunnable implements Runnable {
	final String objectId, title, message, data;
	SendGiftsRunnable(String objectId, String title, String message, String data){
		this.objectId = objectId;
		this.title = title;
		this.message = message;
		this.data = data;
	}
	@Override
	public void run() {
		// Runs on the main thread, where ShareFacebook.sendGifts posts it. ShareFacebook.activity
		// is static and set by the constructor.
		FacebookHelper.sendGameRequestAction(ShareFacebook.activity, objectId, title, message,
						data, null, new SendGiftsCallback(this));
	}
}
