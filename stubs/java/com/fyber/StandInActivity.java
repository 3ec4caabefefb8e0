// Stand-in for Fyber's ad screens (offer wall, rewarded video, survey): a plain screen built in code.
package com.fyber;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows which Fyber ad was opened and every extra it was opened with. It serves no ad and credits
 * nothing.
 */
public class StandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("Fyber (stand-in): no ad is served, nothing is credited");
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
