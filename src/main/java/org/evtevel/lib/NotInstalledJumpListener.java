/*
 * Positive-button handler for InstallCheckDialog's expired prompt: it asks the helper to open the
 * companion package with an empty second argument, then ends the process.
 */
package org.evtevel.lib;

import android.content.DialogInterface;

class NotInstalledJumpListener implements
		android.content.DialogInterface.OnClickListener {

	final InstallCheckDialog dialog;

	NotInstalledJumpListener(InstallCheckDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// jump to the companion app
		Cocos2dxHelper.jumpToApp("com.zallarixCC2", "");

		// exit game immediately
		System.exit(0);
	}

}
