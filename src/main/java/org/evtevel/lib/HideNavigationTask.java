/*
 * A Runnable that calls the static Cocos2dxActivity.hideNavigation; the listener given to the
 * constructor is only stored.
 */
package org.evtevel.lib;

class HideNavigationTask implements Runnable {
	final Cocos2dxActivity.MyOnSystemUiVisibilityChangeListner listener;

	HideNavigationTask(Cocos2dxActivity.MyOnSystemUiVisibilityChangeListner hideNavListener) {
		listener=hideNavListener;
	}

	@Override
	public void run()
	{
		Cocos2dxActivity.hideNavigation();
	}
}
