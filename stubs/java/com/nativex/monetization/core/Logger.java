// Stand-in for NativeX's Logger: writes to the Android log.
package com.nativex.monetization.core;

import android.util.Log;

public class Logger {

	public static void error(String message, Exception e) {
		Log.e("NativeX", message, e);
	}
}
