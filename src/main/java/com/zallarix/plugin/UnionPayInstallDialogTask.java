/*
 * Builds and shows the prompt that offers to install the UnionPay plugin, with its two buttons
 * wired to the confirm and cancel listeners. The dialog is created on IAPUnionPay's static
 * activity, so this task must run on a thread that has a Looper, normally that activity's UI
 * thread.
 */
package com.zallarix.plugin;

import android.app.AlertDialog;

import com.zallarix.m2kd.R;

class UnionPayInstallDialogTask implements Runnable {
	
	final IAPUnionPay unionPay;
	
	UnionPayInstallDialogTask(IAPUnionPay unionPay)
	{
		this.unionPay = unionPay;
	}
	
	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(IAPUnionPay.activity);
		builder.setTitle(R.string.title_hint);
		builder.setMessage(R.string.union_msg_install);
		builder.setNegativeButton(R.string.dialog_confirm, new UnionPayConfirmListener(this));
		builder.setPositiveButton(R.string.dialog_cancel, new UnionPayCancelListener(this));
		builder.create().show();
	}
}
