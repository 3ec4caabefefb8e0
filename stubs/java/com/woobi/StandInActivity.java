// Stand-in for Woobi's offer wall: a plain screen built in code.
package com.woobi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows that the Woobi offer wall was opened and every extra it was opened with. It serves no
 * offer and credits nothing.
 */
public class StandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("Woobi offers (stand-in): no offer is served, nothing is credited");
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
