/*
 * Final step of the two-request profile chain: it parses the /me profile response into UserInfo
 * and passes it to the listener together with the business token carried over from the first
 * request.
 */
package com.zallarix.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;

class BusinessTokenCallback implements GraphRequest.Callback {
    final ProfileCallback parent;
    private final ProfileListener listener;
    private final String token;

    BusinessTokenCallback(ProfileCallback parent, ProfileListener listener, String token) {
        this.parent = parent;
        this.listener = listener;
        this.token = token;
    }

    //UserInfo api
    @Override
    public void onCompleted(GraphResponse response) {
        // Only a response with no error is parsed; on any Graph error the listener gets a generic
        // -1 error, and the original response error is not passed on.
        if (response.getError() == null) {
            UserInfo userInfo;
            try {
                userInfo = new UserInfo(response.getRawResponse());
                if (userInfo == null) return;
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing name or picture field lands here, because UserInfo's parser throws for
                // those fields.
                listener.onError(new FacebookRequestError(-1, "信息错误", "获取信息失败"));
                return;
            }
            // Success always pairs the token from the first request with the user info from this
            // second one.
            listener.onSuccess(token, userInfo);
        } else {
            listener.onError(new FacebookRequestError(-1, "信息错误", "获取信息失败"));
        }
    }
}
