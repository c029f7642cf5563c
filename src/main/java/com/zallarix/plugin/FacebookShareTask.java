/*
 * Runnable that holds a ShareFacebook reference; its run() does nothing.
 */
package com.zallarix.plugin;

class FacebookShareTask implements Runnable {

	final ShareFacebook facebook;
	
	FacebookShareTask(ShareFacebook facebook)
	{
		this.facebook = facebook;
	}
	
	@Override
	public void run() {
	}
}
