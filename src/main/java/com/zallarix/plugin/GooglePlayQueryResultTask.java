/*
 * Hands a finished query result to the engine through
 * Cocos2dxHelper.nativeGooglePlayQueryCallback. The constructor stores the success flag and the
 * four parallel arrays as given, so the call can run later on whatever thread runs this Runnable.
 */
package com.zallarix.plugin;

import org.evtevel.lib.Cocos2dxHelper;

final class GooglePlayQueryResultTask implements Runnable {

	final boolean success;
	final String[] skus;
	final String[] titles;
	final String[] prices;
	final String[] receipts;
	
	GooglePlayQueryResultTask(	
								boolean success,
								String[] skus,
								String[] titles,
								String[] prices,
								String[] receipts
							)
	{
		this.success = success;
		this.skus = skus;
		this.titles = titles;
		this.prices = prices;
		this.receipts = receipts;
	}
	
	@Override
	public void run() {
		Cocos2dxHelper.nativeGooglePlayQueryCallback(success, skus, titles, prices, receipts);
	}
}
