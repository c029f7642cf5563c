/*
 * Dialog callback for a game request sent as a gift, reporting each outcome through
 * ShareFacebook.nativeSendGiftsCallback with a success flag, a JSON text and a message. Success
 * fills the JSON with the request id under "request" and the recipient ids under "to". Cancel and
 * error send the object as it stands, "{}" if nothing was recorded.
 */
package com.zallarix.plugin;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog.Result;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SendGiftsCallback implements FacebookCallback<Result> {
	final SendGiftsRunnable parent;
	SendGiftsCallback(SendGiftsRunnable parent) {
		this.parent = parent;
		this.result = new JSONObject();
	}

	@Override
	public void onSuccess(Result result) {
		this.onGiftResult(result);
	}

	@Override
	public void onCancel() {
		ShareFacebook.nativeSendGiftsCallback(false, result.toString(), "Cancel!");
	}

	@Override
	public void onError(FacebookException error) {
		ShareFacebook.nativeSendGiftsCallback(
				false, result.toString(), "Error:"+error.getLocalizedMessage());
	}

	public void onGiftResult(Result result) {
		try {
			JSONArray array = new JSONArray();
			List<String> receivers = result.getRequestRecipients();
			for (int i=0; i<receivers.size(); ++i) {
				array.put(receivers.get(i));
			}
			// A null request id becomes an empty string so the key is always written.
			this.result.put("request", result.getRequestId()==null?"":result.getRequestId());
			this.result.put("to", array);
		} catch (JSONException e) {
			e.printStackTrace();
			ShareFacebook.nativeSendGiftsCallback(
					false, this.result.toString(), "Error:"+e.getLocalizedMessage());
		}
		ShareFacebook.nativeSendGiftsCallback(true, this.result.toString(), "Success!");
	}
	JSONObject result = null;
}
