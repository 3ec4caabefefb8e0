// Stand-in for Digits: the session manager (reached as aa.b()), which holds the active Digits session.
package com.digits.sdk.android;

public class SessionManager {

    private av activeSession;

    /** Null when no phone number has been verified, or after c(). */
    public av getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(av session) {
        this.activeSession = session;
    }

    /** Forgets the active session (clearActiveSession in the unobfuscated SDK). */
    public void c() {
        activeSession = null;
    }
}
