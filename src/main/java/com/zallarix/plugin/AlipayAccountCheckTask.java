/*
 * Asks the Alipay SDK whether an Alipay account exists on the device and posts the boolean answer
 * to the shared handler as message 2, where it is only logged.
 */
package com.zallarix.plugin;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class AlipayAccountCheckTask implements Runnable {

	final IAPAlipay alipay;
	
	AlipayAccountCheckTask(IAPAlipay alipay)
	{
		this.alipay = alipay;
	}

	@Override
	public void run() {
		final PayTask payTask = new PayTask(IAPAlipay.activity);
		boolean retVal = payTask.checkAccountIfExist();
	
		Message msg = new Message();
		msg.what = 2;
		msg.obj = retVal;
		IAPAlipay.handler.sendMessage(msg);
	}
}
