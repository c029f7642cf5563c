// Stand-in for the Facebook SDK's LoginManager. No Facebook log-in screen exists here: a log-in
// ends as one the user cancels, through the registered CallbackManager.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 6401;
    private static LoginManager instance;

    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callbackManager != null) {
            callbackManager.postCancel(REQUEST_CODE);
        }
    }

    public void logOut() {
        // Only the token is cleared; the SDK clears the Profile too.
        AccessToken.setCurrentAccessToken(null);
    }
}
