// Stand-in for Google Play services: the sign-in screen that a SIGN_IN_REQUIRED resolution opens. It
// lists the Google accounts on the device; tapping one signs it in (remembered for GoogleApiClient)
// and ends with RESULT_OK and the name under AccountManager.KEY_ACCOUNT_NAME. Back gives RESULT_CANCELED.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {

    /** Builds the screen in code: a title, then one button per Google account on the device. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        TextView title = new TextView(this);
        title.setText(accounts.length > 0 ? "Sign in with Google" : "No Google account on this device");
        layout.addView(title);
        for (final Account account : accounts) {
            Button button = new Button(this);
            button.setText(account.name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSharedPreferences(GoogleApiClient.PREFS, Context.MODE_PRIVATE).edit()
                            .putString(GoogleApiClient.KEY_ACCOUNT, account.name).apply();
                    setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
                    finish();
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
