/*
 * Adds a home-screen shortcut with the app name and icon through GameActivity.instance.
 */
package com.zallarix.m2kd;

final class ShortcutTask implements Runnable {
	@Override
	public void run() {
		GameActivity.instance.addShortcut(GameActivity.instance.getString(R.string.app_name), R.drawable.icon);
	}
}
