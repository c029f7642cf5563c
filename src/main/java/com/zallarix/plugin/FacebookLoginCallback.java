/*
 * Resumes a FacebookFriendsTask after a login it started: on success it makes the returned token
 * current and requests friends with the task's limit, type and truncated width and height. Error
 * and cancel both report code 1 through ShareFacebook.nativeRequestFriendsCallback, with an empty
 * JSON array "[]" and a message.
 */
package com.zallarix.plugin;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONArray;

class FacebookLoginCallback implements FacebookCallback {
    final FacebookFriendsTask friendsTask;

    FacebookLoginCallback(FacebookFriendsTask friendsTask){
        this.friendsTask = friendsTask;
    }

    @Override
    public void onSuccess(Object result){
        handleLoginResult((LoginResult) result);
    }

    public void handleLoginResult(final LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();
        // Making the token current lets later FacebookFriendsTask runs skip the login until the
        // token expires.
        AccessToken.setCurrentAccessToken(accessToken);
        ShareFacebook.requestFriendsWithoutLogin(accessToken, friendsTask.limit, friendsTask.friendType, (int)friendsTask.width, (int)friendsTask.height);
    }

    @Override
    public void onError(FacebookException error){
        String errorMsg = "login Error-->errorMsg:" + error.getMessage();
        ShareFacebook.nativeRequestFriendsCallback(1, (new JSONArray()).toString(), errorMsg);
    }

    @Override
    public void onCancel(){
        ShareFacebook.nativeRequestFriendsCallback(1, (new JSONArray()).toString(), "login Error-->cancel");
    }
}
