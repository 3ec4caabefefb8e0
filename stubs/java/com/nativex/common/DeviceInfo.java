// Stand-in for NativeX's DeviceInfo: the device the SDK runs on, and the SDK's log.
package com.nativex.common;

import android.util.Log;

public class DeviceInfo {

	private static DeviceInfo instance;

	public synchronized static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	/** Writes to the Android log under the tag "NativeX". */
	public static void log(String message) {
		Log.d("NativeX", message);
	}
}
