/*
 * Turns the reply to an order-ID request into one notifyOrderIdResult call on the held IAPAlipay:
 * a network error reports false, and a reply whose code field is "0" reports true with the reply's
 * msg field.
 */
package com.zallarix.plugin;

import org.evtevel.lib.Cocos2dxHelper;

import com.evtevel.extend.ResultListener;

class AlipayOrderCallback implements ResultListener {
	
	final IAPAlipay alipay;
	
	AlipayOrderCallback(IAPAlipay alipay)
	{
		this.alipay = alipay;
	}
	
	@Override
	public void onError(Exception e) {
		Cocos2dxHelper.nativeLogToEngine("DY_IAP:getOrderId-->onError:"+e.getMessage());
		alipay.notifyOrderIdResult(false, "GetOrderID:Network error");
	}

	@Override
	public void onSuccess(String retStr) {
		boolean isSuc = false;
		String strCode = Cocos2dxHelper.nativePayResultGetInfo(retStr, "code");
		String strMsg = Cocos2dxHelper.nativePayResultGetInfo(retStr, "msg");
		alipay.logDebug("getOrderId-->strCode:"+strCode+"\nstrMsg:"+strMsg);
		if(strCode.equals("0"))
		{
			isSuc = true;
		}
		else
		{
			 // The server message is replaced so the failure text carries the code, e.g. code "5"
			 // gives "get orderID error! errorCode:5".
			 strMsg = "get orderID error! errorCode:"+strCode;
		}
		alipay.notifyOrderIdResult(isSuc, strMsg);
	}

}
