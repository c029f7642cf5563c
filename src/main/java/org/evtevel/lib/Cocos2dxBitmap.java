package org.evtevel.lib;

import android.content.Context;

/**
 * Holds the context that engine bitmaps are made with; Cocos2dxHelper.init hands it the current
 * activity each time.
 */
public class Cocos2dxBitmap {
	private static Context context;

	/**
	 * Static, so the context stays reachable until the next call replaces it.
	 */
	public static void setContext(final Context context) {
		Cocos2dxBitmap.context = context;
	}
}
