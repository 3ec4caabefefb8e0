// Stand-in for NativeX's ad screen (interstitial or video): a plain screen built in code.
package com.nativex.monetization.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows that a NativeX ad was opened and every extra it was opened with. It shows no ad and
 * credits nothing.
 */
public class InterstitialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder text = new StringBuilder("NativeX (stand-in): no ad is served, nothing is credited");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				text.append('\n').append(key).append(": ").append(extras.get(key));
			}
		}
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
