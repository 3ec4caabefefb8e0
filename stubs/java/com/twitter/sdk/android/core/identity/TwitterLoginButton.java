// Stand-in for Twitter Kit: TwitterLoginButton, a button that signs in with the first account on the
// device and reports the session to its Callback.
package com.twitter.sdk.android.core.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        setText("Log in with Twitter");
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Twitter");
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * Runs the click listener the app set, then signs in with the first account on the device
     * (user id derived from its name) and reports success with the session, or failure when the
     * device has no account. Without a callback the tap only runs the app's listener.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (callback != null) {
            Account[] accounts = AccountManager.get(getContext()).getAccounts();
            if (accounts.length > 0) {
                String name = accounts[0].name;
                long userId = UUID.nameUUIDFromBytes(("twitter:" + name).getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
                // Twitter Kit reports only after its sign-in screen returns through
                // onActivityResult; this stub reports during the tap.
                callback.success(new Result<TwitterSession>(new TwitterSession(userId, name)));
            } else {
                callback.failure(new TwitterException("No account on this device to sign in with"));
            }
        }
        return true;
    }

    /**
     * Sign-in reports at once on tap, so no activity result belongs to this button; callers may
     * still pass every result here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
