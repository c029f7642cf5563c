// Stand-in for the Facebook SDK's ShareDialog. No Facebook share screen exists here: a shown
// dialog ends as one the user cancels, through the registered CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final int REQUEST_CODE = 6402;

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        // Always true, unlike the real SDK, which checks the content type.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    /** Nothing here sets the dialog to fail on data errors: the default, false. */
    public boolean getShouldFailOnDataError() {
        return false;
    }

    public void show(ShareLinkContent content) {
        if (callbackManager != null) {
            callbackManager.postCancel(REQUEST_CODE);
        }
    }
}
