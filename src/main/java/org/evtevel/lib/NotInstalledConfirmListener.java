package org.evtevel.lib;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Positive button of the not-installed dialog: it opens the store page of the companion package,
 * then ends the process.
 */
class NotInstalledConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	final InstallCheckDialog dialog;

	NotInstalledConfirmListener(InstallCheckDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// go to the store page of the companion app
		try {
			// Opened through the helper's current activity, not through the dialog. Without a
			// store app the exception is only logged and the process still exits.
			Cocos2dxHelper.activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.zallarixCC2")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

		// exit game immediately
		System.exit(0);
	}

}
