// Stand-in for Google Play services: the Google+ share screen, here a plain screen that shows what
// PlusShare.Builder put in its intent and ends with RESULT_OK on "Share" or RESULT_CANCELED on
// "Cancel"/back.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlusShareActivity extends Activity {

    /** Builds the screen in code: the text, type, attachment and link, then Share and Cancel. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Share on Google+\n\n" + intent.getCharSequenceExtra(Intent.EXTRA_TEXT) + "\n" + intent.getType()
                + "\n" + intent.getParcelableExtra(Intent.EXTRA_STREAM) + "\n" + intent.getStringExtra(PlusShare.EXTRA_CONTENT_URL));
        layout.addView(text);
        layout.addView(button("Share", RESULT_OK));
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
