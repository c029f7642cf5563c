/*
 * Signs an Alipay order string with the RSA private key, then swaps the current progress dialog
 * for a paying dialog and starts AlipayPayThread with the signed string. A signing failure ends
 * the flow with result code 1 before any dialog changes.
 */
package com.zallarix.plugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.zallarix.m2kd.R;

import com.evtevel.extend.DYUtility;

class AlipaySignTask implements Runnable {

	final IAPAlipay alipay;
	final String orderInfo;
	
	AlipaySignTask(IAPAlipay alipay, String orderInfo)
	{
		this.alipay = alipay;
		this.orderInfo = orderInfo;
	}
	
	@Override
	public void run() {
		//对订单做RSA 签名
		String sign = null;
		String signStr;
		try {
			sign = URLEncoder.encode(RsaSigner.sign(orderInfo, IAPAlipay.RSA_PRIVATE),"UTF-8");
			// E.g. orderInfo a=1 and sign xyz give a=1&sign="xyz"& followed by whatever
			// getSignType() returns.
			signStr = orderInfo + "&sign=" + "\"" + sign + "\"&" + alipay.getSignType();
		} catch (Exception e) { // also a key that can't sign: RsaSigner gives null, encode throws
			alipay.notifyPayResult(1, "DY_IAP:Sign Order ID error!");
			return ;
		}
		alipay.logDebug("java:signStr is:"+signStr);
		
		//弹出提示框，开始付款
		alipay.dismissProgressDialog();
		alipay.progressDialog = DYUtility.showProgressDialog(IAPAlipay.activity, null, 
				IAPAlipay.activity.getResources().getString(R.string.alixpay_paying),false,true);
		
		new AlipayPayThread(this, signStr).start();
	}
}
