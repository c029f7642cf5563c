/*
 * Closes the full-screen browser when its view is clicked, through the owner's close.
 */
package com.evtevel.extend;

import android.view.View;

/**
 * The full-screen browser's close button.
 */
class BrowserClickListener implements View.OnClickListener {
	final DYWebBrowserActivity owner;

	BrowserClickListener(DYWebBrowserActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.close();
	}
}
