/*
 * Profile listener for the unique-token request. Success reports true with the client id and the
 * user's name, email and picture URL; an error reports false with empty fields and the error code
 * and message.
 */
package com.zallarix.plugin;

import com.zallarix.facebook.ProfileListener;
import com.zallarix.facebook.UserInfo;
import com.facebook.FacebookRequestError;

final class UniqueTokenListener implements ProfileListener {

	@Override
	public void onSuccess(String clientId, UserInfo info) {
		ShareFacebook.nativeGetUserUniqueTokenCallback(true, clientId,
				info.getName(), info.getEmail(), info.getPictureUrl(), "Success!");
	}

	@Override
	public void onError(FacebookRequestError error) {
		ShareFacebook.nativeGetUserUniqueTokenCallback(false, "", "", "", "",
				"Error:code:"+error.getErrorCode()+";msg:"+error.getErrorMessage());
	}
}
