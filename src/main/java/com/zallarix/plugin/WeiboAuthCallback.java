/*
 * Receives the Weibo authorization outcome for a WeiboAuthTask and reports it through
 * ShareWeibo.loginResult. It writes into that task's params table, so the caller's own entries
 * travel back with the result. The codes are 0 for a valid session, 1 for an invalid session or an
 * SDK exception, and 2 for cancel.
 */
package com.zallarix.plugin;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.AccessTokenKeeper;

class WeiboAuthCallback implements WeiboAuthListener {
    final WeiboAuthTask authTask;

    WeiboAuthCallback(WeiboAuthTask authTask){
        this.authTask = authTask;
    }

    @Override
    public void onCancel(){
        authTask.params.put("errorMsg", "Cancel");
        ShareWeibo.loginResult(2, authTask.params);
    }

    @Override
    public void onComplete(Bundle values){
        // 从 Bundle 中解析 Token
        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
        accessToken.getPhoneNum();
        if (accessToken.isSessionValid()) {
            // A valid token is saved with AccessTokenKeeper before reporting, and both the token
            // and the refresh token are returned in the table.
            AccessTokenKeeper.writeAccessToken(ShareWeibo.activity, accessToken);
            authTask.params.put("accessToken" , accessToken.getToken());
            authTask.params.put("refreshToken" , accessToken.getRefreshToken());
            authTask.params.put("errorMsg" , "Success");
            ShareWeibo.loginResult(0, authTask.params);
        } else {
            // An invalid session reports code 1 along with the returned code, or an empty one when
            // none came.
            String code = values.getString("code", "");
            authTask.params.put("code" , code);
            authTask.params.put("errorMsg" , "Error:config error!");
            ShareWeibo.loginResult(1, authTask.params);
        }
    }

    @Override
    public void onWeiboException(WeiboException e){
        // The code entry is set to an empty string, so the table has the same keys as in the
        // invalid-session case.
        authTask.params.put("code", "");
        authTask.params.put("errorMsg" , "Error:msg:" + e.getLocalizedMessage());
        ShareWeibo.loginResult(1, authTask.params);
    }
}
