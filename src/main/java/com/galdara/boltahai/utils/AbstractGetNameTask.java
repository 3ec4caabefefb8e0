package com.galdara.boltahai.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches a Google OAuth token for the picked account in the background and, when one comes back,
 * tells AuthHelper to resume the pending payout or recharge. Subclasses say how the token is got.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
    protected Context context;
    protected AuthHelper callback;
    protected String accountName;
    protected String scope;

    public AbstractGetNameTask(Context context, AuthHelper callback, String accountName, String scope) {
        this.context = context;
        this.callback = callback;
        this.accountName = accountName;
        this.scope = scope;
    }

    // Returns the token, or null after the subclass has reported why there is none.
    protected abstract String fetchToken();

    /**
     * A non-null token is kept as the payout e-mail verification code (sent as mailVerifedCode)
     * and message 1 goes to AuthHelper's handler, which resumes the pending action. A null token
     * resumes nothing.
     */
    @Override
    protected Void doInBackground(Void... params) {
        // This runs on AsyncTask's background thread, so fetchToken may block on the network.
        String token = fetchToken();
        if (token != null) {
            new AppPrefs(context).setPayoutEmailUserId(token);
            // Message 1 is queued to AuthHelper's handler thread; nothing is sent for a null
            // token.
            callback.handler.sendEmptyMessage(1);
        }
        return null;
    }

    // Shows the error to the user through AuthHelper.
    protected void showError(String msg, Exception e) {
        if (e != null) {
            // Only the stack trace is printed; the message is shown whether or not there is an
            // exception.
            e.printStackTrace();
        }
        callback.showMessage(msg);
    }
}
