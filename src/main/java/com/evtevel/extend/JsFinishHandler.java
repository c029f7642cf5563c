/*
 * Handler that, for message code 0, runs the page function UPfinish with msg.obj's string in
 * single quotes on the owner's webView; all other codes are ignored.
 */
package com.evtevel.extend;

import android.os.Handler;
import android.os.Message;

class JsFinishHandler extends Handler {
	final ActivityResultHandler owner;

	JsFinishHandler(ActivityResultHandler owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			owner.webView.loadUrl("javascript:UPfinish('" + msg.obj.toString()
					+ "')");
			break;
		}
	}
}
