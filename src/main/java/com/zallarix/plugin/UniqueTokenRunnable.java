/*
 * When run, falls back to the engine's activity if ShareFacebook has none yet, then starts a login
 * whose outcome goes to a UniqueTokenCallback carrying the requested size.
 */
package com.zallarix.plugin;

import com.zallarix.facebook.FacebookHelper;

import org.evtevel.lib.Cocos2dxHelper;

final class UniqueTokenRunnable implements Runnable {
	final float width,height;
	UniqueTokenRunnable(float width,float height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		if (ShareFacebook.activity == null) {
			ShareFacebook.activity = Cocos2dxHelper.getActivity();
		}
		FacebookHelper.logIn(ShareFacebook.activity, new UniqueTokenCallback(this));
	}
	
}
