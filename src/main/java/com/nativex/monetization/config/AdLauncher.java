/*
 * Starts ad playback. A video is handed to the video player along with the shared container
 * registry and device info. If the player declines or throws, the request falls back to removing
 * its container or opening its fallback. Interstitials are launched as an activity that carries
 * the ad name and user-call flag as extras.
 */
package com.nativex.monetization.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nativex.common.DeviceInfo;
import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.core.AdRequest;
import com.nativex.monetization.core.ContainerRegistry;
import com.nativex.monetization.core.Logger;
import com.nativex.videoplayer.VideoPlayer;

public class AdLauncher {

	
	public static void playVideo(Context context,
			String requestId, AdRequest item) {
		
		try {
			// The ad and container names are set on the registry before play, and play is passed
			// that same registry instance.
			ContainerRegistry.getInstance().setAdName(requestId);
			ContainerRegistry.getInstance().setContainerName(item.getContainerName());
			if (!VideoPlayer.getInstance().play(requestId, item.getVideoOptions(),context,
					ContainerRegistry.getInstance(),DeviceInfo.getInstance())) {
				launchFallback(item);
			}
		} catch (Exception ex) {
			Logger.error("VideoPlayer error: Failed to start", ex);
			launchFallback(item);
		}
		

	}
	
	public static void startInterstitial(Context context, String adName, boolean userCall) {
		Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra("mraidAdName", adName);
        intent.putExtra("mraidUserCall", userCall);         
        // On Android, starting an activity from a non-Activity context, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);

	}
	
	 static void launchFallback(AdRequest item) {
		 if (item.isRemovable()) {
				ContainerRegistry.removeContainer(item.getContainerName());
		 } else {
				item.openFallback();
		}
	 }
	 
	
}
