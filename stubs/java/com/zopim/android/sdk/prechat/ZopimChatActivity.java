// Stand-in for the Zopim chat SDK: ZopimChatActivity, the live-chat screen; here a plain screen that
// shows the department it was opened with and the visitor set on ZopimChat.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;

public class ZopimChatActivity extends Activity {

    /** Extra holding the session's department. */
    public static final String EXTRA_DEPARTMENT = "com.zopim.android.sdk.DEPARTMENT";

    /** Opens the chat screen from context for config's department. */
    public static void startActivity(Context context, ZopimChat.SessionConfig config) {
        context.startActivity(new Intent(context, ZopimChatActivity.class)
                .putExtra(EXTRA_DEPARTMENT, config.getDepartment()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Live chat\n\ndepartment: " + getIntent().getStringExtra(EXTRA_DEPARTMENT)
                + "\n" + ZopimChat.getVisitorInfo());
        setContentView(text);
    }
}
