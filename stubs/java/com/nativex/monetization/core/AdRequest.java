// Stand-in for NativeX's AdRequest: an ad to be shown in a named container.
package com.nativex.monetization.core;

public abstract class AdRequest {

	public abstract String getContainerName();

	/** Handed to the video player as-is. */
	public abstract Object getVideoOptions();

	/** True when the container may simply be discarded if the ad cannot be shown. */
	public abstract boolean isRemovable();

	/** Opens the ad's fallback when it cannot be shown. */
	public abstract void openFallback();
}
