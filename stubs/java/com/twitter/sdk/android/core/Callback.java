// Stand-in for Twitter Kit: Callback, the listener of sign-in and API results.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
