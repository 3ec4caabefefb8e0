/*
 * Requests an OAuth token for the stored account and scope through GoogleAuthUtil.
 * User-recoverable failures go to the AuthHelper callback so it can launch recovery, other auth
 * errors go to showError, and every failure returns null.
 */
package com.galdara.boltahai.utils;

import android.content.Context;

public class GetTokenTask extends AbstractGetNameTask {
    public GetTokenTask(Context context, AuthHelper callback, String name, String scope) {
        super(context, callback, name, scope);
    }

    @Override
    protected String fetchToken() {
        String token = null;
        try {
            token = com.google.android.gms.auth.GoogleAuthUtil.getToken(context, accountName, scope);
        } catch (com.google.android.gms.auth.UserRecoverableAuthException userRecoverableException) {
            callback.handleException(userRecoverableException);
        } catch (com.google.android.gms.auth.GoogleAuthException unrecoverableException) {
            showError("Unrecoverable error " + unrecoverableException.getMessage(), unrecoverableException);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return token;
    }
}
