package com.galdara.boltahai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.digits.sdk.android.aa;
import com.digits.sdk.android.av;
import com.galdara.boltahai.RechargeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerificationGateTest {

    /**
     * aa.b() hands out one static session manager, so a session set here would outlive the test
     * and make later tests start verified.
     */
    @After
    public void forgetSession() {
        aa.b().c();
    }

    // No verification type lets a payout through; the phone type stops it, showing the Digits
    // dialog, until a session and a verified number exist, and again once status "3" clears it.
    @Test
    public void passesOnlyVerifiedPhone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs prefs = new AppPrefs(activity);
        RechargeManager rm = new RechargeManager();
        // With no payout verification type stored, the gate lets the payout through at once.
        assertEquals(0, VerificationGate.verify(activity, prefs, rm));

        prefs.setPayoutVerificationType("2");
        assertEquals(1, VerificationGate.verify(activity, prefs, rm));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        aa.b().setActiveSession(new av(5));
        prefs.setPayoutMobileNum("9876543210");
        assertEquals(0, VerificationGate.verify(activity, prefs, rm));
        // Only the session is dropped; the stored mobile number stays, yet the gate stops the
        // payout again.
        aa.b().c();
        assertEquals(1, VerificationGate.verify(activity, prefs, rm));
    }
}
