// Stand-in for Twitter Kit: Result, what Callback.success receives.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
