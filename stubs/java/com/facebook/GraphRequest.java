// Stand-in for the Facebook SDK's GraphRequest. No Graph API service can be reached here, so a
// request answers an error response (naming its method and path) on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        // Token and parameters are dropped; the SDK sends them.
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(null, new FacebookRequestError(-1, "ServiceUnavailable",
                "Graph API not reachable: " + httpMethod + " " + graphPath));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
