// Stand-in for Twitter Kit: the Tweet model (obfuscated build), which the app reads only for its user z.
package com.twitter.sdk.android.core.a;

public class i {

    /** The tweet's author. */
    public final User z;

    public i(User z) {
        this.z = z;
    }
}
