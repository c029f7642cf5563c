// Stand-in for the Facebook SDK's CallbackManager: hands the result of a log-in or dialog to the
// callback registered for its request code. No Facebook screen exists here, so every result it
// hands on is the user's cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<Integer, FacebookCallback<?>>();

    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    /** Posts the result a screen closed by the user would give, on the main thread. */
    public void postCancel(final int requestCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // Any result code reaches onCancel here; the SDK sends success or error too.
        callback.onCancel();
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
