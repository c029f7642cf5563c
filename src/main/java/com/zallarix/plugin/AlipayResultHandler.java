/*
 * Receives the messages the Alipay worker threads post and turns them into pay results. Message 1
 * carries the SDK's raw result string, which is parsed into a status and mapped to code 0 for
 * success, 2 for cancel and 1 for every other outcome; message 2 is only logged; any other message
 * reports failure.
 */
package com.zallarix.plugin;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.evtevel.lib.Cocos2dxHelper;

final class AlipayResultHandler extends Handler
{
	@Override
	public void handleMessage(Message msg) 
	{
		try
		{
			switch (msg.what)
			{
				case 1: //异步支付回调
					{	Cocos2dxHelper.nativeLogToEngine("DY_IAP: msg is RQF_PAY");
						Cocos2dxHelper.nativeLogToEngine("DY_IAP:handle msg : "+msg.toString());
						
						// Closes the paying dialog that AlipaySignTask opened, before any result
						// is reported.
						IAPAlipay.instance.dismissProgressDialog();
		
						PayResult payResult = new PayResult((String) msg.obj);
						String resultInfo = payResult.getResultInfo();
						
		
						String resultStatus = payResult.getResultStatus();
						
						// 判断resultStatus 为“9000”则代表支付成功
						if (TextUtils.equals(resultStatus, "9000"))
						{
							IAPAlipay.notifyPayResult(0,"Pay Success!");
						} 
						else
						{
							// “6001”视为取消支付
							if (TextUtils.equals(resultStatus, "6001"))
							{
								IAPAlipay.notifyPayResult(2, "Cancel");
							} 
							else if(resultStatus == null || TextUtils.equals(resultStatus, ""))
							{
								IAPAlipay.notifyPayResult(1, "Trade resultstatus null, resultInfo:" + resultInfo);
							}
							else
							{
								// 其他值视为支付失败
								IAPAlipay.notifyPayResult(1, "Trade failed!, TradeStatus:" + resultStatus );
							}
						}
						break;
					}
				case 2: //检查支付宝账户是否存在
					{
						Cocos2dxHelper.nativeLogToEngine("DYIAP:Alipay-->checkAccountIfExist : " + msg.obj);
						break;
					}
				default: 
					{
						IAPAlipay.notifyPayResult(1,"Pay Failed: unknown error!");
						break;
					}
			}
			super.handleMessage(msg);
		}
		catch (Exception e)
		{
			// A cast or parse failure in any branch, e.g. a non-string payload on message 1, is
			// reported as a failed payment so the caller still gets an answer.
			e.printStackTrace();
			IAPAlipay.notifyPayResult(1,"Pay Failed: unknown error!");
		}
	}
}
