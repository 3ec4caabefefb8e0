// Stand-in for the Facebook Android SDK: LoginButton, a button that signs in with the first account
// on the device and reports it through the CallbackManager it was registered with.
package com.facebook.login.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.UUID;

public class LoginButton extends Button {

    private CallbackManager callbackManager;

    public LoginButton(Context context) {
        super(context);
        setText("Log in with Facebook");
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
    }

    /**
     * Routes sign-in results (request code 64206) of callbackManager to callback: RESULT_OK gives
     * onSuccess with the current token, RESULT_CANCELED onCancel, anything else onError.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerHandler(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && AccessToken.getCurrentAccessToken() != null) {
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Facebook sign-in failed"));
                }
            }
        });
    }

    /**
     * Runs the click listener the app set, then signs in with the first account on the device
     * (token and user id derived from its name) and reports the result through the registered
     * CallbackManager. With no account on the device the result is an error. Without a
     * registered callback the tap only runs the app's listener.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (callbackManager != null) {
            // Signs in at once, with no screen or network, unlike the Facebook SDK, whose
            // LoginButton opens Facebook's login dialog.
            Account[] accounts = AccountManager.get(getContext()).getAccounts();
            if (accounts.length > 0) {
                String name = accounts[0].name;
                UUID id = UUID.nameUUIDFromBytes(("facebook:" + name).getBytes());
                AccessToken.setCurrentAccessToken(new AccessToken(id.toString().replace("-", ""),
                        Long.toString(id.getMostSignificantBits() & Long.MAX_VALUE), name));
                callbackManager.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
            } else {
                callbackManager.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_FIRST_USER, null);
            }
        }
        return true;
    }
}
