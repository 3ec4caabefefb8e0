// Stand-in for Twitter Kit: TweetComposer, whose Builder makes the intent of the stand-in compose
// screen (ComposerActivity); that screen's result is RESULT_OK once the tweet is posted.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        /** An intent for ComposerActivity carrying the text and URL; start it for a result. */
        public Intent createIntent() {
            // Twitter Kit targets the Twitter app or a web page instead.
            Intent intent = new Intent(context, ComposerActivity.class);
            intent.putExtra(ComposerActivity.EXTRA_TEXT, text);
            intent.putExtra(ComposerActivity.EXTRA_URL, url == null ? null : url.toString());
            return intent;
        }
    }
}
