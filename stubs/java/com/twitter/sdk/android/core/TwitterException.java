// Stand-in for Twitter Kit: TwitterException, what Callback.failure receives.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
