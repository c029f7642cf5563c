/*
 * Turns the reply to a ShenZhouFu pay request into an IAPShenZhouFu.payResult code. Network errors
 * and unexpected replies give 1, and only the exact reply "0,200" gives 0.
 */
package com.zallarix.plugin;

import org.evtevel.lib.Cocos2dxHelper;

import com.evtevel.extend.ResultListener;

class ShenZhouFuPayCallback implements ResultListener {
	
	final IAPShenZhouFu shenZhouFu;
	
	ShenZhouFuPayCallback(IAPShenZhouFu shenZhouFu)
	{
		this.shenZhouFu = shenZhouFu;
	}
	
	@Override
	public void onError(Exception arg0) {
		Cocos2dxHelper.nativeLogToEngine("DY_IAP:payForProduct-->onError:"
				+ arg0.getMessage());
		
		IAPShenZhouFu.payResult(1, "Network error");
	}

	@Override
	public void onSuccess(String arg0) {
		
		Cocos2dxHelper.nativeLogToEngine("DY_IAP:ShenZhouFu-->retCode:" + arg0);
		
		String tempStr = "0,";
		int tempLen = tempStr.length();
		int tempIndex = arg0.indexOf(tempStr);
		// The reply must start with "0,", and the rest is the status: "0,200" succeeds, "0,301"
		// reports code 301, and "1,200" fails as a whole string.
		if(tempIndex == 0)
		{
			tempStr = arg0.substring(tempIndex+tempLen);
			if(tempStr.equals("200"))
			{
				IAPShenZhouFu.payResult(0, "pay success!");
			}
			else
			{
				IAPShenZhouFu.payResult(1, "Shenzhoufu error code:"+tempStr);
			}
		}
		else
		{
			IAPShenZhouFu.payResult(1, "pay error code:"+arg0);
		}
	}

}
