// Stand-in for the Facebook SDK's GameRequestDialog. No Facebook request screen exists here: a
// shown dialog ends as one the user cancels, through the registered CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Unlike the SDK dialog, show opens nothing: it only posts a cancel through the registered
 * CallbackManager, and with none registered nothing happens.
 */
public class GameRequestDialog {
    private static final int REQUEST_CODE = 6403;

    private CallbackManager callbackManager;

    public GameRequestDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    public void show(GameRequestContent content) {
        if (callbackManager != null) {
            callbackManager.postCancel(REQUEST_CODE);
        }
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
