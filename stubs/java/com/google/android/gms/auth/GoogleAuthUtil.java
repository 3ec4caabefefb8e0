// Stand-in for Google Play services: GoogleAuthUtil, which issues OAuth tokens for an account.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * A token for accountName and scope: derived from both, so the same pair always gets the same
     * token and different accounts get different ones. The stand-in never fails.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // Never throws, unlike Play services, which asks Google's servers for the token.
        return "ya29." + UUID.nameUUIDFromBytes((accountName + "\n" + scope).getBytes("UTF-8")).toString().replace("-", "");
    }
}
