/*
 * Checks on the UI side that a companion package is installed and that its stored login is still
 * recent. If the package is missing, a non-cancelable prompt opens with the not_install texts. If
 * it is present, the stored account and last login time in seconds are read. A missing value or an
 * elapsed window opens the expired prompt, and both of its buttons end the process. All dialog
 * texts come from the config table.
 */
package org.evtevel.lib;

import android.app.AlertDialog;

import java.util.Hashtable;

final class InstallCheckDialog implements Runnable {
	/**
	 * Source of the eight dialog strings, read once in the constructor.
	 */
	final Hashtable config;
	/**
	 * Length of the login window in days; fractions are allowed, e.g. 1.5.
	 */
	final float expireDays;
	String notInstallTitle;
	String notInstallMessage;
	String notInstallPositive;
	String notInstallNegative;
	String expiredTitle;
	String expiredMessage;
	String expiredPositive;
	String expiredNegative;

	/**
	 * Each text is looked up by a fixed key and cast to String, so a non-String value under one of
	 * these keys throws ClassCastException here.
	 */
	InstallCheckDialog(Hashtable config, float expireDays) {
		this.config = config;
		this.expireDays = expireDays;
		// init
		notInstallTitle = (String) config.get("not_install_title");
		notInstallMessage = (String) config.get("not_install_message");
		notInstallPositive = (String) config.get("not_install_positive");
		notInstallNegative = (String) config.get("not_install_negative");
		expiredTitle = (String) config.get("expired_title");
		expiredMessage = (String) config.get("expired_message");
		expiredPositive = (String) config.get("expired_positive");
		expiredNegative = (String) config.get("expired_negative");
	}

	@Override
	public void run() {
		// The positive button uses NotInstalledConfirmListener; the negative button exits the
		// process.
		if (false == Cocos2dxHelper.checkIsAppInstalled("com.zallarixCC2")) {
			new AlertDialog.Builder(Cocos2dxHelper.activity)
					.setTitle(notInstallTitle).setMessage(notInstallMessage)
					.setPositiveButton(notInstallPositive, new NotInstalledConfirmListener(this))
					.setNegativeButton(notInstallNegative, new NotInstalledExitListener(this))
					.setCancelable(false).show();
		} else {
			// read the stored account and last login time
			com.zallarix.storage.SecureStore.setKeys("KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2");
			// Both values are read only after setKeys has run just above, so that order stays.
			String account = com.zallarix.storage.SecureStore.getString(
					Cocos2dxHelper.activity, "check_zallarix_account");
			String lastLoginTimeString = com.zallarix.storage.SecureStore.getString(
					Cocos2dxHelper.activity, "check_zallarix_login_time");
			// current time
			long currentTime = System.currentTimeMillis() / 1000;
			// The empty checks short-circuit, so parseLong never sees null or "". A non-numeric
			// stored time throws NumberFormatException out of run. Example: expireDays 1.5 gives
			// 129600 s; last login 1000 counts as expired once now exceeds 130600. A valid login
			// shows nothing.
			if (null == account || account.length() == 0
					|| null == lastLoginTimeString
					|| lastLoginTimeString.length() == 0
					|| currentTime > (Long.parseLong(lastLoginTimeString) + (long) (this.expireDays * 86400.0F))) {
				// expired
				new AlertDialog.Builder(Cocos2dxHelper.activity)
						.setTitle(expiredTitle).setMessage(expiredMessage)
						.setPositiveButton(expiredPositive, new NotInstalledJumpListener(this))
						.setNegativeButton(expiredNegative, new ExpiredExitListener(this))
						.setCancelable(false).show();
			}
		}
	}

}
