/*
 * First step of the profile chain started by FacebookHelper.fetchBusinessToken: it reads
 * token_for_business from the /me response. It then starts the profile request, passing the token
 * and the listener on to BusinessTokenCallback. Any failure goes to the listener, and the chain
 * stops.
 */
package com.zallarix.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;

class ProfileCallback implements GraphRequest.Callback {
    private final ProfileListener listener;
    private final AccessToken token;
    private final int width;
    private final int height;

    // 处理 token_for_business 请求的结果，再请求用户信息
    ProfileCallback(ProfileListener listener, AccessToken accessToken, int pictureWidth, int pictureHeight) {
        this.listener = listener;
        this.token = accessToken;
        width = pictureWidth;
        height = pictureHeight;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // Unlike the second step, a Graph error here is passed to the listener unchanged; only
        // parse failures become the generic -1 error.
        if (response.getError() == null) {
            BusinessIdInfo businessIdInfo;
            try {
                businessIdInfo = new BusinessIdInfo(response.getRawResponse());
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError(new FacebookRequestError(-1, "信息错误", "获取信息失败"));
                return;
            }
            if (businessIdInfo != null) {
                String businessToken = businessIdInfo.getBusinessToken();
                // Reuses the access token and picture size stored in the constructor; the
                // listener's onSuccess is only called later, from the second callback.
                FacebookHelper.requestUserProfile(token, width, height, new BusinessTokenCallback(this, listener, businessToken));
            } else {
                listener.onError(new FacebookRequestError(-1, "信息错误", "获取信息失败"));
            }
        } else {
            listener.onError(response.getError());
        }
    }
}
