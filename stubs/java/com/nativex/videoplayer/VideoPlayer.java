// Stand-in for NativeX's VideoPlayer: "plays" a video ad by opening the stand-in ad screen.
package com.nativex.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nativex.common.DeviceInfo;
import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.core.ContainerRegistry;

public class VideoPlayer {

	private static VideoPlayer instance;

	public synchronized static VideoPlayer getInstance() {
		if (instance == null) {
			instance = new VideoPlayer();
		}
		return instance;
	}

	/**
	 * Opens the stand-in ad screen for the video and returns true, meaning playback started. It
	 * plays nothing and credits nothing.
	 */
	public boolean play(String requestId, Object videoOptions, Context context, ContainerRegistry registry,
			DeviceInfo deviceInfo) {
		Intent intent = new Intent(context, InterstitialActivity.class);
		intent.putExtra("videoAdName", requestId);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}
}
