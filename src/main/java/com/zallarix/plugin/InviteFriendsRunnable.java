/*
 * When run, opens a game request dialog on ShareFacebook's activity with the stored title and
 * message, and reports through a new InviteFriendsCallback.
 */
package com.zallarix.plugin;

import com.zallarix.facebook.FacebookHelper;

final class InviteFriendsRunnable implements Runnable {
	final String title, message;
	InviteFriendsRunnable(String title,String message){
		this.title = title;
		this.message = message;
	}
	@Override
	public void run() {
		FacebookHelper.sendGameRequest(ShareFacebook.activity, title, message,
						null, new InviteFriendsCallback(this));
	}
}
