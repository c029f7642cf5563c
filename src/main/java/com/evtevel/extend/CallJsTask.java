/*
 * Runnable posted by BridgeWebViewClient.callJs. It parses data as a JSON object and calls the
 * named JavaScript handler on the current client, with a JsResponseCallback that passes the reply
 * to the engine. Nothing happens when no client exists, and invalid JSON is only printed.
 */
package com.evtevel.extend;

import org.json.JSONException;
import org.json.JSONObject;

final class CallJsTask implements Runnable {
	final String handlerName;
	final String data;

	CallJsTask(String handlerName, String data) {
		this.handlerName = handlerName;
		this.data = data;
	}

	@Override
	public final void run() {
		try {
			if (BridgeWebViewClient.instance != null) {
				BridgeWebViewClient.instance.callHandler(handlerName, new JSONObject(data),
						new JsResponseCallback(this));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
