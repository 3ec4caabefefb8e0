// Stand-in for Digits: AuthCallback, what DigitsAuthButton reports a verified phone number to.
package com.digits.sdk.android;

public interface AuthCallback {

    /**
     * Digits' own AuthCallback also declares failure(DigitsException); this one does not.
     */
    void success(av session, String phoneNumber);
}
