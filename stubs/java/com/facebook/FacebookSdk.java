// Stand-in for the Facebook Android SDK: FacebookSdk, whose start-up the app calls before sharing.
package com.facebook;

import android.content.Context;

/**
 * sdkInitialize is empty here; the real SDK needs it before other calls.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Nothing needs setting up in the stand-in; the sign-in and share pieces work without it, so
     * callers may skip it.
     */
    public static void sdkInitialize(Context context) {
    }
}
