/*
 * Signs a user in with a Google account chosen through the system account picker. The picker is
 * requested on each onStart, and its result fills the email spinner, through AccountAdapter, with
 * the one account that was chosen. Tapping the sign-in button stores that email under the "Login"
 * preferences and hands a parameter map to signIn, which posts it. On success signIn either shows
 * a mobile verification dialog or opens MainFragmentActivity and finishes. The button is found in
 * onCreate, but the spinner and the click listener are set up in onStart, so a click can only
 * arrive after onStart has run.
 */
package com.galdara.boltahai;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.common.AccountPicker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AdConfig;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.FontUtils;
import com.galdara.boltahai.utils.ReferrerReceiver;
import com.galdara.boltahai.utils.ResponseParser;

import java.util.LinkedHashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

public class LoginActivity extends ActionBarActivity {

    private AppPrefs settings;
    private Spinner emailSpinner;
    private ActionProcessButton signinButton;
    private SharedPreferences loginPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Campaign id taken from the launching intent's "campId" extra; it is static, so it outlives
     * this activity, and it stays null when the extra is absent.
     */
    public static String campId;


    /**
     * The button is disabled first so a second tap cannot start another request. Every path that
     * does not call signIn re-enables it, and signIn's callback re-enables it when a response
     * arrives.
     */
    View.OnClickListener signinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            signinButton.setEnabled(false);
            if (emailSpinner.getSelectedItem() != null) {
                // An empty selection re-enables the button without a message, while a null
                // selection (no account chosen yet) also shows a toast.
                if (!emailSpinner.getSelectedItem().toString().equals("")) {
                    loginPrefs = LoginActivity.this.getSharedPreferences("Login", MODE_PRIVATE);
                    prefsEditor = loginPrefs.edit();
                    prefsEditor.putString("email", emailSpinner.getSelectedItem().toString());
                    // commit writes synchronously, so the email is stored before the request
                    // starts.
                    prefsEditor.commit();
                    // LinkedHashMap keeps insertion order, so iteration runs email, parseid,
                    // imeiNo, then the additional_country and referralUser entries that signIn
                    // adds.
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("email", emailSpinner.getSelectedItem().toString());
                    // Concatenating with "" turns a null result into the text "null" rather than
                    // putting a null value in the map.
                    params.put("parseid",FirebaseInstanceId.getInstance().d()+"");
                    params.put("imeiNo", "12345");
                    signIn(params);
                } else {
                    signinButton.setEnabled(true);
                }
            } else {
                signinButton.setEnabled(true);
                Toast.makeText(LoginActivity.this, getString(R.string.noaccount_msg), Toast.LENGTH_LONG).show();
            }
        }
    };

    /*
        This methods sends the login request to the server.
     */
    private void signIn(final Map<String, String> params) {
        // Progress 50 is the in-progress value; each completion path below sets 100.
        signinButton.setProgress(50);
        SharedPreferences prefs = getSharedPreferences("MojoData", MODE_PRIVATE);
        // The "MojoData" preferences are wiped before each attempt, so nothing stored there by an
        // earlier session survives into this login.
        prefs.edit().clear().commit();
        settings = new AppPrefs(this);
        params.put("additional_country", settings.getAdditionalCountry());
        params.put("referralUser", ReferrerReceiver.getReferrer(this));
        // loginThenPost gets two URLs, the base URL joined to the token path and to the login
        // path. The handler receives the response body, and a null body is treated as no
        // connectivity.
        ApiClient.getInstance(this).loginThenPost(settings.getBaseUrl() + settings.getBaseToken()
                , settings.getBaseUrl() + settings.getLoginUrl(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                try {
                    // The button is re-enabled before parsing, so the user can retry whatever the
                    // outcome.
                    if (signinButton != null) {
                        signinButton.setEnabled(true);
                    }
                    ResponseParser parser = new ResponseParser();
                    if (response != null) {
                        // parseLoginResponse receives the activity and decides success; only on
                        // success is the stored referrer cleared.
                        if (parser.parseLoginResponse(response, LoginActivity.this)) {
                            ReferrerReceiver.clearReferrer(LoginActivity.this);
                            // When getReferalUser is true, the user stays on this screen and sees
                            // the verification dialog instead of going on to the main screen.
                            if (settings.getReferalUser()) {
                                DialogHelper.showDigitsVerifyDialog(LoginActivity.this, null, getString(R.string.mobile_verificaton_signup_msg));
                            } else {
                                Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                                startActivity(intent);
                                LoginActivity.this.finish();
                            }
                            signinButton.setProgress(100);
                        } else {
                            // The failure message is read from AppPrefs at this point, and the
                            // button text goes back to the sign-in label.
                            DialogHelper.showMessage(LoginActivity.this, settings.getMessage(), true);
                            signinButton.setProgress(100);
                            signinButton.setText(getString(R.string.signin));
                        }
                    } else {
                        try {
                            DialogHelper.showNoInternetAlert(LoginActivity.this);
                            signinButton.setProgress(100);
                            signinButton.setText(getString(R.string.signin));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling the response is logged, and the button
                    // is reset to its sign-in state.
                    e.printStackTrace();
                    signinButton.setProgress(100);
                    signinButton.setText(getString(R.string.signin));
                }
            }
        });
    }

    /**
     * Returns true if any network whose type name is WIFI, MOBILE or Cellular (case-insensitive)
     * is connected. An empty list, or only other types connected, gives false.
     */
    private boolean isNetworkAvailable() {
        boolean Wifi = false;
        boolean Internet = false;
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    Wifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    Internet = true;
            if(ni.getTypeName().equalsIgnoreCase("Cellular")){
                if(ni.isConnected())
                    Internet=true;
            }
        }

        if (!Wifi && !Internet)
            return false;
        else
            return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code that requestAccountPicker uses.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // The spinner gets a one-element array, so it only ever offers the account just
                // picked.
                String[] accounts = {accountName};
                AccountAdapter accountAdapter = new AccountAdapter(this, accounts);
                emailSpinner.setAdapter(accountAdapter);
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling reopens the picker right away, so the user is asked again until an
                // account is chosen; any other result code is ignored.
                Toast.makeText(this, "Please choose your Account",
                        Toast.LENGTH_LONG).show();
                requestAccountPicker();
            }
        }
    }

    /**
     * Adapter over a fixed array of account names. Each row shows one name, white and centred in
     * the closed spinner and in default colours in the drop-down list.
     */
    private class AccountAdapter extends BaseAdapter {
        String[] accounts;

        public AccountAdapter(Context context, String[] accounts) {
            this.accounts = accounts;
        }

        public String getAccount(int position) {
            return accounts[position];
        }

        @Override
        public int getCount() {
            return accounts.length;
        }

        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        /**
         * Every item reports id 0, so ids do not tell rows apart.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(
                    android.R.layout.simple_spinner_dropdown_item, null);
            String email = getAccount(position);
            TextView textView = (TextView) rowView
                    .findViewById(android.R.id.text1);
            textView.setPadding(7, 7, 7, 7);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setText(email);
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(
                    android.R.layout.simple_spinner_dropdown_item, null);
            String email = getAccount(position);
            TextView textView = (TextView) rowView
                    .findViewById(android.R.id.text1);
            textView.setPadding(7, 7, 7, 7);
            textView.setText(email);
            return rowView;
        }
    }

    /*
            Opens the Google account chooser.
         */
    public void requestAccountPicker() {
        // Only accounts of type "com.google" are offered, and the true argument makes the chooser
        // appear even when just one such account exists.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, true, null, null, null, null);
        // The result comes back to onActivityResult under request code 1000.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        Bundle extras = LoginActivity.this.getIntent().getExtras();
        // Intents without extras, or without "campId", leave both campId and the main activity's
        // flag untouched.
        if (extras != null) {
            if (extras.containsKey("campId")) {
                MainFragmentActivity.preferFirstFragment = true;
                campId = extras.getString("campId");
            }
        }

        signinButton = (ActionProcessButton) findViewById(R.id.btSignin);

        FontUtils.setTextFont(signinButton, this);

        if (Countly.sharedInstance().isInitialized()) {
            // The event name joins the app name, "-Login-" and a clone-number string resource; one
            // event is recorded per onCreate.
            Countly.sharedInstance().recordEvent(getString(R.string.app_name) + "-Login-" + getString(R.string.mojo_clone_number), 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the main activity's static paused flag whenever this screen comes back to the
        // foreground.
        if(MainFragmentActivity.paused) {
            MainFragmentActivity.paused=false;
        }
           settings=new AppPrefs(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Countly.sharedInstance().isInitialized()) {
            // Countly start and stop are reported only when the SDK is already initialized; onStop
            // repeats the same check.
            Countly.sharedInstance().onStart(this);
        }
        new AdConfig(this);
        settings = new AppPrefs(this);
        loginPrefs = this.getSharedPreferences("Login", MODE_PRIVATE);
        emailSpinner = (Spinner) findViewById(R.id.SpEmail);
        // The picker opens on every start, before the connectivity check below.
        requestAccountPicker();

        // With no connection the alert is shown, but the button listener is still attached below,
        // so a sign-in can still be tried.
        if (!isNetworkAvailable()) {
            try {
                DialogHelper.showNoInternetAlert(this);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        signinButton.setOnClickListener(signinClickListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStop();
        }
    }
}
