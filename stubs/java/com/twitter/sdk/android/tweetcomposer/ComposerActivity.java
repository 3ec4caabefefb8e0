// Stand-in for Twitter Kit: ComposerActivity, here a plain compose screen that shows the tweet it was
// given and ends with RESULT_OK on "Tweet" or RESULT_CANCELED on "Cancel"/back.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ComposerActivity extends Activity {

    public static final String EXTRA_TEXT = "com.twitter.sdk.android.tweetcomposer.TEXT";
    public static final String EXTRA_URL = "com.twitter.sdk.android.tweetcomposer.URL";

    /** Builds the screen in code: the tweet's text and link, then Tweet and Cancel. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Compose tweet\n\n" + getIntent().getStringExtra(EXTRA_TEXT) + "\n" + getIntent().getStringExtra(EXTRA_URL));
        layout.addView(text);
        layout.addView(button("Tweet", RESULT_OK));
        layout.addView(button("Cancel", RESULT_CANCELED));
        setContentView(layout);
    }

    // A button that ends the screen with the given result code.
    private Button button(String label, final int resultCode) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
        return button;
    }
}
