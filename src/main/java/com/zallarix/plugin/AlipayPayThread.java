/*
 * Runs the blocking Alipay pay call with the signed order string on its own thread, then posts the
 * raw result string to the shared handler as message 1 for parsing.
 */
package com.zallarix.plugin;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class AlipayPayThread extends Thread {
	
    final AlipaySignTask signTask;
    final String payInfo;
	
	AlipayPayThread(AlipaySignTask signTask, String payInfo)
	{
		this.signTask = signTask;
		this.payInfo = payInfo;
	}
	
	public void run() {
		
		PayTask alipay = new PayTask(IAPAlipay.activity);
		String result = alipay.pay(payInfo);
		
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		IAPAlipay.handler.sendMessage(msg);
	}
}
