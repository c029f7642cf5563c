/*
 * Negative-button handler for InstallCheckDialog's not-installed prompt; any click ends the
 * process with System.exit(0).
 */
package org.evtevel.lib;

import android.content.DialogInterface;

class NotInstalledExitListener implements
		android.content.DialogInterface.OnClickListener {

	final InstallCheckDialog dialog;

	NotInstalledExitListener(InstallCheckDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel
		System.exit(0);
	}

}
