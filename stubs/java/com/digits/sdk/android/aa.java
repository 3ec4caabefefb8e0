// Stand-in for Digits: Digits (obfuscated build as aa), which gives the session manager.
package com.digits.sdk.android;

public class aa {

    private static final SessionManager sessionManager = new SessionManager();

    private aa() {
    }

    /** The process-wide session manager (getSessionManager in the unobfuscated SDK). */
    public static SessionManager b() {
        return sessionManager;
    }
}
