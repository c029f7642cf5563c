/*
 * Receives the outcome of a Facebook login, writes it to the engine log and forwards it to
 * ShareFacebook.loginResult. The code is 0 for success, 1 for error and 2 for cancel, sent with a
 * table holding userId and errorMsg.
 */
package com.zallarix.plugin;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

class LoginCallback implements FacebookCallback<LoginResult> {
	final LoginRunnable loginRunnable;
	LoginCallback(LoginRunnable loginRunnable) {
		this.loginRunnable = loginRunnable;
		this.params = new Hashtable<String, String>();
	}
	@Override
	public void onSuccess(LoginResult loginResult) {
		this.onLoginSuccess(loginResult);
	}

	public void onLoginSuccess(LoginResult loginResult) {
		Cocos2dxHelper.LogToEngine("login success");
		AccessToken accessToken = loginResult.getAccessToken();
		// Makes the new token the SDK's current one before the result is reported.
		AccessToken.setCurrentAccessToken(accessToken);
		String userId = accessToken.getUserId();
		if (userId == null) {
			Cocos2dxHelper.LogToEngine(
					"facebook login execption:success but userId is null");
			// Hashtable rejects null values, so a missing user id is sent as an empty string
			// rather than making put throw.
			userId = "";
		}
		params.put("userId", userId);
		params.put("errorMsg","Success");
		ShareFacebook.loginResult(
				0, params);
	}
	@Override
	public void onError(FacebookException exception) {
		Cocos2dxHelper.LogToEngine(
				"login error:"+exception.getLocalizedMessage());
		params.put("userId","");
		params.put("errorMsg","login failed:"+exception.getLocalizedMessage());
		ShareFacebook.loginResult(
				1, params);
	}
	@Override
	public void onCancel() {
		Cocos2dxHelper.LogToEngine("login cancel!");
		params.put("userId","");
		params.put("errorMsg","Cancel");
		ShareFacebook.loginResult(
				2, params);
	}	
	/** private attributes*/
	Hashtable<String,String> params = null;
}
