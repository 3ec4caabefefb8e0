// Stand-in for Twitter Kit: TwitterSession (obfuscated build), the session of the user signed in
// with TwitterLoginButton. The stand-in's Twitter user is the device account that signed in.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long userId;
    private final String accountName;

    public TwitterSession(long userId, String accountName) {
        this.userId = userId;
        this.accountName = accountName;
    }

    /** The user id (getUserId in the unobfuscated SDK). */
    public long a() {
        return userId;
    }

    /** The device account (an e-mail address) that signed in. */
    public String getAccountName() {
        return accountName;
    }
}
