// Stand-in for the Facebook Android SDK: AccessToken, the token of the user signed in with
// LoginButton. The stand-in's Facebook user is the account on the device that signed in.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final String accountName;

    /**
     * The real AccessToken takes more arguments and has no account name.
     */
    public AccessToken(String token, String userId, String accountName) {
        this.token = token;
        this.userId = userId;
        this.accountName = accountName;
    }

    /** Null until a LoginButton sign-in succeeds in this process. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** The device account (an e-mail address) that signed in. */
    public String getAccountName() {
        return accountName;
    }
}
