// Stand-in for Twitter Kit: the User model (obfuscated build; the app reaches it only as Tweet.z).
package com.twitter.sdk.android.core.a;

public class User {

    /** E-mail address. */
    public final String a;
    /** Followers count. */
    public final int b;
    /** Location. */
    public final String c;
    /** Name. */
    public final String d;

    public User(String email, int followersCount, String location, String name) {
        this.a = email;
        this.b = followersCount;
        this.c = location;
        this.d = name;
    }
}
