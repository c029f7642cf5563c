/*
 * Runnable posted by BridgeWebViewClient.deliverCallback. It parses the engine's reply as a JSON
 * object and passes it to the JavaScript callback that BridgeHandler stored under the id, then
 * removes that entry.
 */
package com.evtevel.extend;

import com.zallarix.lib.showlargeimage.WVJBWebViewClient.WVJBResponseCallback;

import org.evtevel.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

final class DeliverCallbackTask implements Runnable {
	final int callbackId;
	final String response;

	DeliverCallbackTask(int id, String data) {
		this.callbackId = id;
		this.response = data;
	}

	@Override
	public final void run() {
		if (BridgeWebViewClient.callbacks != null) {
			WVJBResponseCallback cb = BridgeWebViewClient.callbacks.get(callbackId);
			if (cb != null) {
				try {
					cb.callback(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The entry is removed even when no callback was found or the response was not valid
			// JSON, so each id is answered at most once.
			BridgeWebViewClient.callbacks.delete(callbackId);//清除
		} else {
			Cocos2dxHelper.LogToEngine("Error\ufffd\ufffdFriendsWebViewClient-->callbackToJS s_callbacks is null!");
		}
	}
}
