// Stand-in for the Facebook Android SDK: FacebookCallback, the listener of sign-in and share results.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
