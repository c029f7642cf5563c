/*
 * OK-button handler for the confirm dialog; confirming the JsResult makes the page's confirm()
 * return true.
 */
package com.evtevel.extend;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

class JsConfirmOkListener implements DialogInterface.OnClickListener {
	final JsResult result;
	final WebChromeClient owner;

	JsConfirmOkListener(WebChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
