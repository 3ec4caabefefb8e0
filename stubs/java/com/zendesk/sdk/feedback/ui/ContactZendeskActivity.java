// Stand-in for the Zendesk SDK: ContactZendeskActivity, the new-request screen; here a plain screen
// that shows the settings of ZendeskConfig (identity, request subject) it was opened with.
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.network.impl.ZendeskConfig;

public class ContactZendeskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Contact us\n\n" + ZendeskConfig.INSTANCE.describe());
        setContentView(text);
    }
}
