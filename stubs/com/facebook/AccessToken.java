// Stand-in for the Facebook SDK's AccessToken (a sign-in service that is not served here): the token
// of the stand-in's one local profile, made by a successful login (LoginManager) and dropped by
// logOut; only kept in memory.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
