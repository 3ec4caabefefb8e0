// Stand-in for Fyber's SDK entry point (obfuscated Fyber): with(appId, activity).start().
package com.fyber;

import android.app.Activity;

public class a_2 {

    /**
     * The app id the SDK was last started with, or null before any start.
     */
    private static String startedAppId;

    private final String appId;

    private a_2(String appId) {
        this.appId = appId;
    }

    /**
     * Prepares a start for the given app id. Nothing happens until b() is called.
     */
    public static a_2 a(String appId, Activity activity) {
        return new a_2(appId);
    }

    /**
     * Starts the SDK: later ad requests are made for this app id.
     */
    public a_2 b() {
        startedAppId = appId;
        return this;
    }

    /**
     * The app id of the last start; null if the SDK was never started. The requesters answer
     * with an error while it is null, and put it on the screen they open otherwise.
     */
    public static String c() {
        return startedAppId;
    }
}
