// Stand-in for the Facebook Android SDK: FacebookActivity, here a plain post screen that shows the
// link ShareDialog was given and ends with RESULT_OK on "Post" or RESULT_CANCELED on "Cancel"/back.
package com.facebook;

import com.standin.StandInScreen;

public class FacebookActivity extends StandInScreen {

    public static final String EXTRA_TITLE = "com.facebook.share.TITLE";
    public static final String EXTRA_URL = "com.facebook.share.URL";
    public static final String EXTRA_DESCRIPTION = "com.facebook.share.DESCRIPTION";

    /** The post's title, link and description. */
    @Override
    protected CharSequence text() {
        return "Share on Facebook\n\n" + getIntent().getStringExtra(EXTRA_TITLE) + "\n"
                + getIntent().getStringExtra(EXTRA_URL) + "\n" + getIntent().getStringExtra(EXTRA_DESCRIPTION);
    }

    @Override
    protected String okLabel() {
        return "Post";
    }
}
