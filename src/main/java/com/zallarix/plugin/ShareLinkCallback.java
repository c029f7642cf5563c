/*
 * Share dialog callback that logs each outcome to the engine and reports it through
 * ShareFacebook.shareResult. It uses code 0 for success, 1 for an error with the exception's
 * localized message, and 2 for cancel.
 */
package com.zallarix.plugin;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer.Result;

import org.evtevel.lib.Cocos2dxHelper;

class ShareLinkCallback implements FacebookCallback<Result> {
	final ShareLinkRunnable parent;

	ShareLinkCallback(ShareLinkRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(Result result) {
		this.onShareSuccess(result);
	}

	@Override
	public void onCancel() {
		Cocos2dxHelper.LogToEngine("Cancel");
		ShareFacebook.shareResult(2, "Cancel");
	}

	@Override
	public void onError(FacebookException error) {
		Cocos2dxHelper.LogToEngine(error.getLocalizedMessage());
		ShareFacebook.shareResult(
				1, error.getLocalizedMessage());
	}
	public void onShareSuccess(Result result) {
		Cocos2dxHelper.LogToEngine("share success");
		ShareFacebook.shareResult(0, "share success!");
	}
}
