/*
 * Dialog button listener that starts the plugin installer on IAPUnionPay's activity and then
 * dismisses the install prompt.
 */
package com.zallarix.plugin;

import android.content.DialogInterface;

import com.plugininstall.PluginInstaller;

class UnionPayConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	final UnionPayInstallDialogTask dialogTask;
	
	UnionPayConfirmListener(UnionPayInstallDialogTask dialogTask)
	{
		this.dialogTask = dialogTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PluginInstaller.install(IAPUnionPay.activity);
		dialog.dismiss();
	}
}
