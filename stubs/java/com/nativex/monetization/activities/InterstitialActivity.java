// Stand-in for NativeX's ad screen (interstitial or video): a plain screen built in code.
package com.nativex.monetization.activities;

import com.standin.StandInScreen;

/**
 * Shows that a NativeX ad was opened and every extra it was opened with. It shows no ad and
 * credits nothing.
 */
public class InterstitialActivity extends StandInScreen {

	@Override
	protected CharSequence text() {
		return withExtras("NativeX (stand-in): no ad is served, nothing is credited");
	}
}
