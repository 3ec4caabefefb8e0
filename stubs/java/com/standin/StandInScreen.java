// Shared by the SDK stand-ins in stubs/java (offer walls, ad and share screens): a plain screen built
// in code that shows a text and, for a screen that gives a result, ends with RESULT_OK on its OK
// button or RESULT_CANCELED on "Cancel"/back.
package com.standin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class StandInScreen extends Activity {

    /** The text the screen shows. */
    protected abstract CharSequence text();

    /** The label of the button that ends the screen with RESULT_OK, or null for a screen with no result. */
    protected String okLabel() {
        return null;
    }

    /** The heading, then every extra the screen was opened with, one "key: value" a line. */
    protected CharSequence withExtras(String heading) {
        StringBuilder text = new StringBuilder(heading);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append('\n').append(key).append(": ").append(extras.get(key));
            }
        }
        return text;
    }

    /** Builds the screen: the text, then the OK and Cancel buttons when the screen gives a result. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(text());
        layout.addView(text);
        if (okLabel() != null) {
            layout.addView(button(okLabel(), RESULT_OK));
            layout.addView(button("Cancel", RESULT_CANCELED));
        }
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
