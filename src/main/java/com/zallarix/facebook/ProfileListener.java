/*
 * Receives the outcome of the two-request profile chain: the business token with user info, or an
 * error.
 */
package com.zallarix.facebook;

import com.facebook.FacebookRequestError;

public interface ProfileListener {
    void onSuccess(String businessId, UserInfo info);

    void onError(FacebookRequestError error);
}
