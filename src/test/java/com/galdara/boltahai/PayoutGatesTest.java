package com.galdara.boltahai;

import static com.galdara.boltahai.PayoutJobsTest.dialog;
import static com.galdara.boltahai.PayoutJobsTest.shown;
import static com.galdara.boltahai.PayoutJobsTest.signIn;
import static com.galdara.boltahai.PayoutJobsTest.tap;
import static com.galdara.boltahai.PayoutJobsTest.text;
import static com.galdara.boltahai.PayoutJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.digits.sdk.android.aa;
import com.galdara.boltahai.server.BackendServer;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.AppRater;
import com.galdara.boltahai.utils.AuthHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rating prompt and the payout verification gates, on the recharge dialog. */
@RunWith(RobolectricTestRunner.class)
public class PayoutGatesTest {

    /**
     * Set by rechargeForm for each test, so a test's helpers and asserts reach the screen it
     * signed in to.
     */
    static MainFragmentActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.network(true);
        AppRun.server();
    }

    @After
    public void tearDown() throws Exception {
        // These statics outlive a test in the same JVM. Without resetting them, a kept "No" or a
        // picked account would change what the next test sees.
        MainFragmentActivity.ratingPromptDisabled = false;
        AuthHelper.getInstance(null).accountName = null;
        aa.b().c();
        BackendServer.reset();
    }

    /** Signs rich@ in (verification type as given), opens the recharge form from the FAB and fills it in. */
    static View rechargeForm(String verification, boolean askRating) throws Exception {
        BackendServer.user("rich@example.com").put("payoutVerificationType", verification);
        main = signIn("rich@example.com");
        // Set after sign-in, so the value the test asks for is the one in force when the form
        // opens.
        MainFragmentActivity.ratingPromptDisabled = !askRating;
        tap(main.findViewById(R.id.fab1));
        View form = dialog();
        type(form, R.id.mobileNumET, "9876543210");
        type(form, R.id.amountET, "10");
        return form;
    }

    static int payouts() throws Exception {
        return BackendServer.user("rich@example.com").getJSONArray("payouts").length();
    }

    // "Later" lets the recharge go for this run of the app; "No" is kept, so no later run asks.
    @Test
    public void ratingLaterAndNo() throws Exception {
        // The form asks 10 out of rich@'s 500, which leaves the "Rs 490" the gate tests expect.
        View form = rechargeForm("0", true);
        tap(form.findViewById(R.id.rechargeTV));
        tap(dialog().findViewById(R.id.appirater_rate_later_button));
        // The tap that brought up the prompt makes no payout. Only the next tap pays.
        assertEquals(0, payouts());
        tap(form.findViewById(R.id.rechargeTV));
        assertEquals(1, payouts());

        // "Later" turned the prompt off for this run. Turning it back on lets the prompt show
        // again so "No" can be tested.
        MainFragmentActivity.ratingPromptDisabled = false;
        tap(form.findViewById(R.id.rechargeTV));
        tap(dialog().findViewById(R.id.appirater_cancel_button));
        tap(form.findViewById(R.id.rechargeTV));
        assertEquals(2, payouts());
        // A fresh AppRater with the flag off stands for a later run. It must read the kept "No"
        // and turn the prompt off again.
        MainFragmentActivity.ratingPromptDisabled = false;
        new AppRater(main);
        assertTrue(MainFragmentActivity.ratingPromptDisabled);
    }

    // "Rate" on a phone without a store app doesn't crash; the answer is kept and the recharge goes.
    @Test
    public void rateWithoutStoreApp() throws Exception {
        View form = rechargeForm("0", true);
        // With this on, Robolectric throws ActivityNotFoundException for an intent no activity
        // resolves, as on a phone without a store.
        shadowOf(main.getApplication()).checkActivities(true);
        tap(form.findViewById(R.id.rechargeTV));
        tap(dialog().findViewById(R.id.appirater_rate_button));
        tap(form.findViewById(R.id.rechargeTV));
        assertEquals(1, payouts());
    }

    // Type "1": the recharge waits for a Google account; cancelling stops it, a token for the wrong
    // account gets a "3" that forgets the account, and the right one lets the recharge go by itself.
    @Test
    public void googleAccountGate() throws Exception {
        View form = rechargeForm("1", false);
        tap(form.findViewById(R.id.rechargeTV));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled chooser makes no payout and only shows the toast.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("You must pick an account", ShadowToast.getTextOfLatestToast());

        tap(form.findViewById(R.id.rechargeTV));
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "other@example.com"));
        PayoutJobsTest.settle();
        assertTrue(shown().contains("Please verify your Google account again."));
        // The account is forgotten, so the next tap opens the chooser again instead of reusing the
        // wrong one.
        assertNull(AuthHelper.getInstance(null).accountName);
        assertEquals(0, payouts());

        tap(form.findViewById(R.id.rechargeTV));
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "rich@example.com"));
        PayoutJobsTest.settle();
        assertEquals(1, payouts());
        // 500 - 10 = 490.
        assertEquals("Rs 490", text(main.getWindow().getDecorView(), R.id.balanceTV));
        assertTrue(new AppPrefs(main).getPayoutEmailUserId().startsWith("ya29."));
    }

    /** Types a number into the Digits phone dialog and verifies it. */
    static void verifyPhone(String number) {
        // Relies on the phone dialog being the latest AlertDialog, with its EditText as the first
        // child of the custom view.
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup content = (ViewGroup) phone.findViewById(android.R.id.custom);
        ((EditText) content.getChildAt(0)).setText(number);
        tap(phone.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    // Type "2": the recharge waits for the phone check through Digits; cancelling stops it, a
    // number the backend doesn't know gets a "3" that ends the Digits session, the right one goes.
    @Test
    public void phoneGate() throws Exception {
        View form = rechargeForm("2", false);
        tap(form.findViewById(R.id.rechargeTV));
        assertTrue(shown().contains("Please verify your mobile number to continue."));
        tap(dialog().findViewById(R.id.btCancel));
        // Cancelling the gate dialog closes only that dialog, not the activity.
        assertFalse(main.isFinishing());

        tap(form.findViewById(R.id.rechargeTV));
        tap(dialog().findViewById(R.id.btChange));
        // This number differs from the form's 9876543210.
        verifyPhone("9876500000");
        assertTrue(shown().contains("Please verify your phone number again."));
        assertNull(aa.b().getActiveSession());

        tap(form.findViewById(R.id.rechargeTV));
        tap(dialog().findViewById(R.id.btChange));
        verifyPhone("9876543210");
        assertEquals(1, payouts());
        assertEquals("Rs 490", text(main.getWindow().getDecorView(), R.id.balanceTV));
    }
}
