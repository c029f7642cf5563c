/*
 * Delivers a pay result code and message to the native layer, naming the plugin by its class name
 * with dots turned into slashes, e.g. a.b.C becomes a/b/C.
 */
package com.zallarix.plugin;

final class PayResultTask implements Runnable {

	final InterfaceIAP iap;
	final int resultCode;
	final String message;
	
	PayResultTask(InterfaceIAP iap, int resultCode, String message)
	{
		this.iap = iap;
		this.resultCode = resultCode;
		this.message = message;
	}
	
    public void run()
    {
    	final String className = iap.getClass().getName().replace('.','/');
        IAPWrapper.nativeOnPayResult(className, resultCode, message);
    }
}
