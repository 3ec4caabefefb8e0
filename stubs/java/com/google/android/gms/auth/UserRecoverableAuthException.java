// Stand-in for Google Play services: UserRecoverableAuthException, a token request the user can fix
// by completing the activity of getIntent(). The stand-in's getToken never needs it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
