/*
 * Starts a Google Play purchase, sending it through billing setup first when billing isn't
 * initialized yet.
 */
package com.zallarix.plugin;

class GooglePlayInitTask implements Runnable {

	final IAPGooglePlay googlePlay;
	
	GooglePlayInitTask(IAPGooglePlay googlePlay)
	{
		this.googlePlay = googlePlay;
	}
	
	public void run() {
		if (!IAPGooglePlay.isInitilized)
		{
			// 3：初始化后支付
			IAPGooglePlay.initAndCallFunc(IAPGooglePlay.FUNCTION_BUY,null,null) ;
		}
		else
		{
			IAPGooglePlay.buy() ;
		}
	}
}
