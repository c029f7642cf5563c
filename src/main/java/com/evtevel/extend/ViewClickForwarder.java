/*
 * Click listener that closes the owning WebBrowserDialog when its view is clicked.
 */
package com.evtevel.extend;

import android.view.View;

class ViewClickForwarder implements View.OnClickListener {
	final WebBrowserDialog owner;

	ViewClickForwarder(WebBrowserDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.close();
	}
}
