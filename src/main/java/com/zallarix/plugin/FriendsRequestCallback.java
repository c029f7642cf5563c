/*
 * Graph request callback that turns a friends response into a JSON array and passes it to
 * ShareFacebook.nativeRequestFriendsCallback with status 0 on success or 1 on failure. On a Graph
 * error or a JSON parse failure an empty array is sent instead, so the native side always gets
 * valid JSON text such as "[]".
 */
package com.zallarix.plugin;

import com.zallarix.facebook.JsonUtils;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONException;

final class FriendsRequestCallback implements GraphRequest.Callback{

	@Override
	public void onCompleted(GraphResponse response) {
		if (response.getError() != null) {
			this.friends = new JSONArray();
			ShareFacebook.nativeRequestFriendsCallback(1, friends.toString(),
						"Error-->errorCode:"+response.getError().getErrorCode()
						+";errorMsg:"+response.getError().getErrorMessage());
		} else {
			try {
				this.friends = JsonUtils.parseDataArray(response.getRawResponse());
				ShareFacebook.nativeRequestFriendsCallback(0, friends.toString(), "Success!");
			} catch (JSONException e) {
				e.printStackTrace();
				this.friends = new JSONArray();
				ShareFacebook.nativeRequestFriendsCallback(1, friends.toString(),
						"Error-->meet jsonException:"+e.getMessage());
			}
		}
	}
	JSONArray friends = null;
}
