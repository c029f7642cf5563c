/*
 * Dialog callback for a game request sent as an invite, reporting each outcome through
 * ShareFacebook.nativeInviteFriendsCallback with a success flag, a JSON text and a message. On
 * success the JSON holds the request id and the recipients. Cancel and error send the JSON object
 * as it stands, which is "{}" when no result has been recorded.
 */
package com.zallarix.plugin;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog.Result;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InviteFriendsCallback implements FacebookCallback<Result> {
	final InviteFriendsRunnable parent;
	InviteFriendsCallback(InviteFriendsRunnable parent){
		this.parent = parent;
		this.result = new JSONObject();
	}
	@Override
	public void onSuccess(Result result) {
		this.onInviteResult(result);
	}

	@Override
	public void onCancel() {
		ShareFacebook.nativeInviteFriendsCallback(
				false, this.result.toString(), "Cancel!");
	}

	@Override
	public void onError(FacebookException error) {
		ShareFacebook.nativeInviteFriendsCallback(false, this.result.toString(),
				"Error:"+error.getLocalizedMessage());
	}
	/** on invite result*/
	public void onInviteResult(Result result) {
		try {
			JSONArray array = new JSONArray();
			List<String> receivers = result.getRequestRecipients();
			for (int i=0; i<receivers.size(); ++i) {
				array.put(receivers.get(i));
			}
			// A null request id is stored as an empty string so the key is always present, for
			// example {"request":"","to":["a","b"]}.
			this.result.put("request", result.getRequestId()==null?"":result.getRequestId());
			this.result.put("to", array);
		} catch (JSONException e) {
			e.printStackTrace();
			ShareFacebook.nativeInviteFriendsCallback(false, this.result.toString(),
					"Error:"+e.getLocalizedMessage());
		}
		ShareFacebook.nativeInviteFriendsCallback(true, this.result.toString(), "Success!");
	}
	JSONObject result = null;
}
