/*
 * Fetches the advertising ID on the thread that runs it and reports through
 * nativeGetAdvertisingIdCallback: true with the ID, or false with an "error:" message.
 */
package org.evtevel.lib;

final class AdvertisingIdFetcher implements Runnable{
	@Override
	public void run() {
		String adsId = "";
		String error = "";
		try {
			try {
				adsId = com.evtevel.extend.AdvertisingIdProvider.getAdvertisingIdInfo(Cocos2dxHelper.activity).getId();
			} catch (Exception e) {
				e.printStackTrace();
				error = "error:" + e.getMessage();
			}
		} catch (Throwable t) {
			// report a failure before an Error escapes
			Cocos2dxHelper.nativeGetAdvertisingIdCallback(false, "");
			throw t;
		}
		// error stays empty only when the lookup threw no Exception.
		if (error.length() == 0){
			Cocos2dxHelper.nativeGetAdvertisingIdCallback(true, adsId);
		} else {
			Cocos2dxHelper.nativeGetAdvertisingIdCallback(false, error);
		}
	}
}
