// Stand-in for TalmeDex's Logger: writes to the Android log.
package com.talmedex;

import android.util.Log;

public class Logger {

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
