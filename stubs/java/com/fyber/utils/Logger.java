// Stand-in for Fyber's Logger: writes to the Android log.
package com.fyber.utils;

import android.util.Log;

public final class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
