package com.zallarix.plugin;

import android.app.AlertDialog;

import org.evtevel.lib.StringResources;

class UnionPayInstallDialogTask implements Runnable {
	
	final IAPUnionPay unionPay;
	
	UnionPayInstallDialogTask(IAPUnionPay unionPay)
	{
		this.unionPay = unionPay;
	}
	
	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(IAPUnionPay.activity);
		builder.setTitle(StringResources.title_hint);
		builder.setMessage(StringResources.union_msg_install);
		builder.setNegativeButton(StringResources.dialog_confirm, new UnionPayConfirmListener(this));
		builder.setPositiveButton(StringResources.dialog_cancel, new UnionPayCancelListener(this));
		builder.create().show();
	}
}
