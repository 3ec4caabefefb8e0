// Stand-in for Digits: DigitsSession (obfuscated build as av), the session of a verified phone number.
package com.digits.sdk.android;

public class av {

    private final long id;

    public av(long id) {
        this.id = id;
    }

    /** The session's user id (getId in the unobfuscated SDK). */
    public long e() {
        return id;
    }
}
