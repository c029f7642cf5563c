package com.zallarix.pushservice.sdk.global;

import com.squareup.okhttp.OkHttpClient;

/**
 * The one HTTP client the push service's requests to the push server share.
 */
class ZallarixHttpClient {
    private static OkHttpClient sClient;

    /**
     * Synchronized so simultaneous first calls still create just one client.
     */
    static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }
}
