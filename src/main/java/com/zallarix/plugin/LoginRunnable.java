/*
 * When run, starts a Facebook login on ShareFacebook's activity and hands the outcome to a new
 * LoginCallback.
 */
package com.zallarix.plugin;

import com.zallarix.facebook.FacebookHelper;

class LoginRunnable implements Runnable {
	final ShareFacebook facebook;
	LoginRunnable(ShareFacebook facebook) {
		this.facebook = facebook;
	}
	@Override
	public void run() {
		FacebookHelper.logIn(ShareFacebook.activity, new LoginCallback(this));
	}
}
