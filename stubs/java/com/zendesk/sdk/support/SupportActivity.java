// Stand-in for the Zendesk SDK: SupportActivity, the help centre; here a plain screen that shows the
// settings of ZendeskConfig it was opened with.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.network.impl.ZendeskConfig;

public class SupportActivity extends Activity {

    public static class Builder {
        /** Opens the help centre from context. */
        public void show(Context context) {
            context.startActivity(new Intent(context, SupportActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Help Center\n\n" + ZendeskConfig.INSTANCE.describe());
        setContentView(text);
    }
}
