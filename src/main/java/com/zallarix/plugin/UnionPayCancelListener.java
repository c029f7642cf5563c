/*
 * Dialog button listener that only dismisses the UnionPay install prompt and doesn't install
 * anything.
 */
package com.zallarix.plugin;

import android.content.DialogInterface;

class UnionPayCancelListener implements android.content.DialogInterface.OnClickListener {
	
	final UnionPayInstallDialogTask dialogTask;
	
	UnionPayCancelListener(UnionPayInstallDialogTask dialogTask)
	{
		this.dialogTask = dialogTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
