// Stand-in for the Weibo SDK's StatusesAPI. No Weibo open API service can be reached here, so a
// request answers a WeiboException (naming the request) on the main thread.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class StatusesAPI {
    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void repost(long id, String status, int commentType, RequestListener listener) {
        answerError("statuses/repost " + id, listener);
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        answerError(httpMethod + " " + url, listener);
    }

    private static void answerError(final String request, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWeiboException(new WeiboException("Weibo open API not reachable: " + request));
                }
            }
        });
    }
}
