// Stand-in for Google Play services: PlusShare, whose Builder makes the intent of the stand-in share
// screen (PlusShareActivity); that screen's result is RESULT_OK once the post is shared.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

    /** Extra holding the content URL given to Builder.c. */
    public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";

    public static class Builder {
        private final Intent intent;

        /** An ACTION_SEND intent for PlusShareActivity. */
        public Builder(Activity activity) {
            intent = new Intent(Intent.ACTION_SEND).setClass(activity, PlusShareActivity.class);
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        /** Attaches a file (addStream): EXTRA_STREAM. */
        public Builder b(Uri streamUri) {
            intent.putExtra(Intent.EXTRA_STREAM, streamUri);
            return this;
        }

        /** Sets the shared link (setContentUrl): EXTRA_CONTENT_URL. */
        public Builder c(Uri contentUrl) {
            intent.putExtra(EXTRA_CONTENT_URL, contentUrl == null ? null : contentUrl.toString());
            return this;
        }

        /** Start it for a result. */
        public Intent getIntent() {
            return intent;
        }
    }
}
