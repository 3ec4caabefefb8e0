// Stand-in for Google Play services: the Google+ share screen, here a plain screen that shows what
// PlusShare.Builder put in its intent and ends with RESULT_OK on "Share" or RESULT_CANCELED on
// "Cancel"/back.
package com.google.android.gms.plus;

import android.content.Intent;

import com.standin.StandInScreen;

public class PlusShareActivity extends StandInScreen {

    /** The text, type, attachment and link PlusShare.Builder put in the intent. */
    @Override
    protected CharSequence text() {
        Intent intent = getIntent();
        return "Share on Google+\n\n" + intent.getCharSequenceExtra(Intent.EXTRA_TEXT) + "\n" + intent.getType()
                + "\n" + intent.getParcelableExtra(Intent.EXTRA_STREAM) + "\n" + intent.getStringExtra(PlusShare.EXTRA_CONTENT_URL);
    }

    @Override
    protected String okLabel() {
        return "Share";
    }
}
