// Stand-in for Twitter Kit: ComposerActivity, here a plain compose screen that shows the tweet it was
// given and ends with RESULT_OK on "Tweet" or RESULT_CANCELED on "Cancel"/back.
package com.twitter.sdk.android.tweetcomposer;

import com.standin.StandInScreen;

public class ComposerActivity extends StandInScreen {

    public static final String EXTRA_TEXT = "com.twitter.sdk.android.tweetcomposer.TEXT";
    public static final String EXTRA_URL = "com.twitter.sdk.android.tweetcomposer.URL";

    /** The tweet's text and link. */
    @Override
    protected CharSequence text() {
        return "Compose tweet\n\n" + getIntent().getStringExtra(EXTRA_TEXT) + "\n" + getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    protected String okLabel() {
        return "Tweet";
    }
}
