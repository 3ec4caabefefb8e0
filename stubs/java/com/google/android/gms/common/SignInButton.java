// Stand-in for Google Play services: SignInButton, a plain button; the app's own click listener runs
// the sign-in through GoogleApiClient.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public SignInButton(Context context) {
        super(context);
        setText("Sign in with Google");
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }
}
