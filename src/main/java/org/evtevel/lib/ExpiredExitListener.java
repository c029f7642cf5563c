/*
 * Negative-button handler for InstallCheckDialog's expired prompt; any click ends the whole
 * process with System.exit(0).
 */
package org.evtevel.lib;

import android.content.DialogInterface;

class ExpiredExitListener implements
		android.content.DialogInterface.OnClickListener {
	final InstallCheckDialog dialog;

	ExpiredExitListener(InstallCheckDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel
		System.exit(0);
	}
}
