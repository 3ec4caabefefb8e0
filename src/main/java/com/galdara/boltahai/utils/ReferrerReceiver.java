package com.galdara.boltahai.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Play Store's INSTALL_REFERRER broadcast and keeps the referrer until sign-in has
 * sent it. It lives in its own "Referrer" file because sign-in clears "MojoData" just before it
 * reads the value, and "Login" is cleared on the way back to the login screen.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    private static final String PREFS = "Referrer";
    private static final String KEY = "referrer";

    // Stores the "referrer" extra of the broadcast; a broadcast without one changes nothing.
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            // apply writes in the background. A later broadcast replaces an earlier referrer that
            // was not yet cleared.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, referrer).apply();
        }
    }

    // Returns the stored referrer, or "" when none was received; sent as referralUser at sign-in.
    public static String getReferrer(Context context) {
        // The "" default means callers never get null.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
    }

    // Forgets the referrer once a sign-in has succeeded, so it is sent only once.
    public static void clearReferrer(Context context) {
        // Removes only this key; other values in the file are left as they are.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply();
    }
}
