/*
 * When run, reads the link fields from the owning ShareFacebook's shareParams and starts a link
 * share whose outcome goes to a ShareLinkCallback.
 */
package com.zallarix.plugin;

import com.zallarix.facebook.FacebookHelper;

import org.evtevel.lib.Cocos2dxHelper;

class ShareLinkRunnable implements Runnable {
	final ShareFacebook facebook;
	ShareLinkRunnable(ShareFacebook facebook) {
		this.facebook = facebook;
	}
	@Override
	public void run() {
		final String webLink = facebook.shareParams.get("webLink");
		final String linkTitle = facebook.shareParams.get("linkTitle");
		final String linkMsg = facebook.shareParams.get("linkMsg");
		String thumbPath = facebook.shareParams.get("thumbPath");
		// webLink is the only required field; if it is missing or empty the share fails at once
		// with code 1, while title, message and thumbnail path may be null.
		if (webLink == null ||  webLink.length() == 0) {
			Cocos2dxHelper.LogToEngine("share info error");
			ShareFacebook.shareResult(
					1, "share info error");
			return;
		}
		FacebookHelper.shareLink(ShareFacebook.activity, webLink, linkTitle, linkMsg,
				thumbPath, new ShareLinkCallback(this));
	}

}
