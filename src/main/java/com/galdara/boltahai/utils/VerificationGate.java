package com.galdara.boltahai.utils;

import android.content.Context;

import com.digits.sdk.android.aa;
import com.galdara.boltahai.R;
import com.galdara.boltahai.RechargeManager;

/**
 * Decides whether a payout or recharge may go ahead now or must wait for the user's verification,
 * by the payout verification type the server gave: "1" a Google account, "2" a Digits-verified
 * phone number, anything else none.
 */
public class VerificationGate {

    /**
     * Returns 0 when the caller may go ahead now. Otherwise it starts the verification and returns
     * 1; the verification resumes rm.pendingAction with rm.selectedGoal itself (AuthHelper's
     * handler for a Google account, DialogHelper.handleVerificationResult for a phone), so callers
     * set both before calling. A server reply of status "3" undoes a verification (it forgets the
     * account name or the Digits session), so the next call asks again.
     */
    public static int verify(Context context, AppPrefs prefs, RechargeManager rm) {
        String type = prefs.getPayoutVerificationType();
        if (type.equals("1")) {
            AuthHelper auth = AuthHelper.getInstance(rm);
            // A null account name means no verified Google account yet, or one that a status "3"
            // reply cleared.
            if (auth.accountName == null) {
                auth.authenticate(context);
                return 1;
            }
        } else if (type.equals("2")) {
            // Both a live Digits session and a stored payout number are needed; missing either
            // asks again.
            if (aa.b().getActiveSession() == null || prefs.getPayoutMobileNum().length() == 0) {
                DialogHelper.showDigitsVerifyDialog(context, rm, context.getString(R.string.mobile_verificaton_signup_msg));
                return 1;
            }
        }
        // Reached for a verified type "1" or "2" and for any other type.
        return 0;
    }
}
