/*
 * Checks a consume request and runs it on the billing helper. If billing isn't initialized yet,
 * the ids and tokens go through setup instead, and the init callback consumes them once setup
 * finishes.
 */
package com.zallarix.plugin;

import org.evtevel.lib.Cocos2dxHelper;

final class GooglePlayConsumeTask implements Runnable {

	final String[] productIds;
	final String[] tokens;
	
	GooglePlayConsumeTask(String[] productIds, String[] tokens)
	{
		this.productIds = productIds;
		this.tokens = tokens;
	}

	public void run() {
		Cocos2dxHelper.LogToEngine( "on googlePlayConsume!");
		// Only null and emptiness are checked here; the two arrays may still differ in length.
		if(productIds == null || productIds.length <=0 || tokens == null || tokens.length<=0)
		{
			Cocos2dxHelper.nativeGooglePlayConsumeCallback(false, "params info error!");
			return ;
		}
			
		if (!IAPGooglePlay.isInitilized)
		{
			IAPGooglePlay.initAndCallFunc(IAPGooglePlay.FUNCTION_CONSUME,productIds, tokens) ;
		}
		else
		{
			IAPGooglePlay.consume(productIds, tokens);
		}
	}
}
