// Stand-in for NativeX's theme keys (obfuscated): the keys the theme stores are indexed by.
package com.nativex.monetization.l;

public enum c_2 {
	MRAID_CLOSE_BUTTON_BOTTOM_LEFT, MRAID_CLOSE_BUTTON_BOTTOM_RIGHT, MRAID_CLOSE_BUTTON_CENTER,
	MRAID_CLOSE_BUTTON_DEFAULT, MRAID_CLOSE_BUTTON_TOP_LEFT, MRAID_CLOSE_BUTTON_TOP_RIGHT,
	MRAID_CLOSE_BUTTON_TOP_CENTER, MRAID_CLOSE_BUTTON_BOTTOM_CENTER;

	/** The key's index in the stores. */
	public int a() {
		return ordinal();
	}
}
