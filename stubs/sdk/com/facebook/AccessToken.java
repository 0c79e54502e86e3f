// Stand-in for a Facebook access token (not the project's own code): the Facebook login
// stand-in's token for its local account.
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent = null;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Kept only in memory; the Facebook SDK also stores it between launches.
        sCurrent = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
