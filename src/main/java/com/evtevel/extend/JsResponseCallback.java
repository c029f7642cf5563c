/*
 * Reply callback for CallJsTask: it passes the JavaScript handler's response, as a string, to the
 * engine through nativeSendToJsCallback.
 */
package com.evtevel.extend;

import com.zallarix.lib.showlargeimage.WVJBWebViewClient.WVJBResponseCallback;

import org.evtevel.lib.Cocos2dxHelper;

class JsResponseCallback implements WVJBResponseCallback {
	final CallJsTask task;

	JsResponseCallback(CallJsTask task) {
		this.task = task;
	}

	@Override
	public void callback(Object responseData) {
		Cocos2dxHelper.nativeSendToJsCallback(responseData.toString());
	}
}
