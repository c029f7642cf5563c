// Stand-in for the Weibo SDK's SsoHandler. The Weibo app is not installed and no authorization
// screen exists here: an authorization ends as one the user cancels, on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /** No authorization screen was started, so no activity result is this handler's. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
