// Stand-in for the Facebook Android SDK: FacebookActivity, here a plain post screen that shows the
// link ShareDialog was given and ends with RESULT_OK on "Post" or RESULT_CANCELED on "Cancel"/back.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {

    public static final String EXTRA_TITLE = "com.facebook.share.TITLE";
    public static final String EXTRA_URL = "com.facebook.share.URL";
    public static final String EXTRA_DESCRIPTION = "com.facebook.share.DESCRIPTION";

    /** Builds the screen in code: the post's title, link and description, then Post and Cancel. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Share on Facebook\n\n" + getIntent().getStringExtra(EXTRA_TITLE) + "\n"
                + getIntent().getStringExtra(EXTRA_URL) + "\n" + getIntent().getStringExtra(EXTRA_DESCRIPTION));
        layout.addView(text);
        layout.addView(button("Post", RESULT_OK));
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
