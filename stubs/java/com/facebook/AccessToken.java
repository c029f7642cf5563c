// Stand-in for the Facebook SDK's AccessToken: the token of a logged-in user and the current one.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String userId;
    private final Date expires;

    public AccessToken(String userId, Date expires) {
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Kept in memory only; the SDK also caches it.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return !expires.after(new Date());
    }

    public String getUserId() {
        return userId;
    }
}
