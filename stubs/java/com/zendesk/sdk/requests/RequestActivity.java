// Stand-in for the Zendesk SDK: RequestActivity, the list of the user's requests; here a plain screen
// that shows the settings of ZendeskConfig (whose requests) it was opened with.
package com.zendesk.sdk.requests;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.network.impl.ZendeskConfig;

public class RequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("My requests\n\n" + ZendeskConfig.INSTANCE.describe());
        setContentView(text);
    }
}
