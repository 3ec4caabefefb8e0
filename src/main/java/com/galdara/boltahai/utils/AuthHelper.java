/*
 * Singleton that runs account selection and OAuth token fetching for a RechargeManager, then
 * resumes the action that manager had pending. authenticate stores the Context, then either opens
 * the account chooser when no account name is set or starts a GetTokenTask when the network is up.
 * onActivityResult starts the same task after the chooser returns OK. Token errors come back
 * through handleException and showMessage, which cast the stored Context to Activity to post to
 * its UI thread. A message with what == 1 sent to handler dispatches on the manager's
 * pendingAction.
 */
package com.galdara.boltahai.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.galdara.boltahai.RechargeManager;

public class AuthHelper {
    /**
     * Static, so each getInstance call replaces the manager used by the one shared instance.
     */
    private static RechargeManager callback;
    private Context context;
    public String accountName;

    private static AuthHelper instance;

    private AuthHelper() {

    }

    static {
        instance = new AuthHelper();
    }

    /**
     * Action 1 submits the recharge, 2 requests a payout and 3 pays with a gift card. Actions 2
     * and 3 do nothing when no goal is selected, but the message is still reported as handled. Any
     * other what, or a null callback, returns false.
     */
    Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            if (msg.what == 1 && callback != null) {
                if(callback.pendingAction == 1) {
                    callback.submitRecharge();
                } else if(callback.pendingAction == 2) {
                    if(callback.selectedGoal != null) {
                        callback.requestPayout(callback.selectedGoal);
                    }
                } else if(callback.pendingAction == 3) {
                    if(callback.selectedGoal != null) {
                        callback.payWithGiftCard(callback.selectedGoal);
                    }
                }

                return true;
            }

            return false;
        }
    });

    private AbstractGetNameTask createGetTokenTask(AuthHelper authHelper,
                                                   String name, String scope) {
        // Reads the stored context, so authenticate must have run first; authHelper becomes the
        // task's callback.
        return new GetTokenTask(this.context, authHelper, name, scope);
    }

    /**
     * The static callback is overwritten before returning the single instance, so the most recent
     * caller's manager is the one resumed.
     */
    public static AuthHelper getInstance(RechargeManager rechargeManager) {
        callback = rechargeManager;
        return instance;
    }

    private void pickAccount() {
        try {
            // The chooser offers only "com.google" accounts. Its result returns to the Activity
            // under request code 1000, and the Activity has to hand it to onActivityResult. If the
            // Activity cast or the launch throws, the toast is shown instead.
            final Intent pickAccountIntent =
                    com.google.android.gms.common.AccountPicker.newChooseAccountIntent(null, null,
                            new String[] { "com.google" }, false, null, null, null, null);

            ((Activity) context).startActivityForResult(pickAccountIntent, 1000);

        } catch (Exception e) {
            Toast.makeText(context, "Unable to open the account chooser", Toast.LENGTH_SHORT).show();
        }


    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo yields null, which counts as not connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * A null data intent is reported as an unknown error before resultCode is checked. On OK the
     * chosen account is not read from data; the task uses whatever accountName already holds.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if (data == null) {
            showMessage("Unknown error, click the button again");
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            AbstractGetNameTask task = createGetTokenTask(this, accountName,
                    "oauth2:https://www.googleapis.com/auth/userinfo.profile");
            task.execute();

        } else if (resultCode == Activity.RESULT_CANCELED) {
            showMessage("User rejected authorization.");
        } else {
            showMessage("Unknown error, click the button again");
        }
    }

    public void authenticate(Context context) {
        this.context = context;

        // The field is assigned before this check, so a null argument also clears any previously
        // stored context.
        if (this.context == null) {
            return;
        }

        // The chooser path skips the network check; only a direct token fetch requires a
        // connection.
        if (accountName == null) {
            pickAccount();
        } else {
            if (isNetworkConnected()) {
                AbstractGetNameTask task = createGetTokenTask(this, accountName,
                        "oauth2:https://www.googleapis.com/auth/userinfo.profile");
                task.execute();
            } else {
                Toast.makeText(this.context, "No network connection available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Availability errors show the Play services error dialog and user-recoverable errors launch
     * their recovery intent, both with request code 1002. Any other exception type is ignored.
     */
    public void handleException(final Exception e) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (e instanceof com.google.android.gms.auth.GooglePlayServicesAvailabilityException) {
                    Dialog dialog =
                            GooglePlayServicesUtil.getErrorDialog(
                                    ((com.google.android.gms.auth.GooglePlayServicesAvailabilityException) e)
                                            .getConnectionStatusCode(),
                                    (Activity) context,
                                    1002);
                    dialog.show();
                } else if (e instanceof com.google.android.gms.auth.UserRecoverableAuthException) {
                    Intent recoveryIntent = ((com.google.android.gms.auth.UserRecoverableAuthException) e).getIntent();
                    ((Activity) context).startActivityForResult(recoveryIntent, 1002);
                }
            }
        });
    }

    public void showMessage(final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Runs on the UI thread, so callers on any thread can use showMessage; text is
                // prefixed with "Message: ".
                Toast.makeText(context, "Message: " + msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
