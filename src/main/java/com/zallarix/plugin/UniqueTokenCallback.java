/*
 * Login callback used to obtain a unique user token. Success sets the SDK's current token and asks
 * ShareFacebook.getUniqueUserTokenWithoutLogin for the token, while error or cancel report failure
 * through nativeGetUserUniqueTokenCallback with four empty strings and a reason.
 */
package com.zallarix.plugin;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class UniqueTokenCallback implements FacebookCallback<LoginResult> {
	final UniqueTokenRunnable runnable;
	UniqueTokenCallback(UniqueTokenRunnable runnable){
		this.runnable = runnable;
	}
	@Override
	public void onSuccess(LoginResult loginResult) {
		this.onLoginSuccess(loginResult);
	}
    public void onLoginSuccess(LoginResult loginResult){
		AccessToken accessToken = loginResult.getAccessToken();
		AccessToken.setCurrentAccessToken(accessToken);
		// The requested size is truncated to int, so a width of 120.7 becomes 120.
		ShareFacebook.getUniqueUserTokenWithoutLogin(
				accessToken, (int)runnable.width, (int)runnable.height);
    }

	@Override
	public void onError(FacebookException exception) {
		ShareFacebook.nativeGetUserUniqueTokenCallback(false, "", "", "", "",
				"login failed:"+exception.getLocalizedMessage());
	}

	@Override
	public void onCancel() {
		ShareFacebook.nativeGetUserUniqueTokenCallback(false, "", "", "", "",
				"login Cancel!");
	}
}
