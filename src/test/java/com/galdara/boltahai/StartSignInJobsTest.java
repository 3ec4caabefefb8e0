package com.galdara.boltahai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.galdara.boltahai.server.BackendServer;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.FragmentRouter;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start, sign-in, the referral user's phone check, sign-out and the start-up checks,
 * run from the launcher through the real screens against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSignInJobsTest {

    private final Context context = AppRun.context();

    @Before
    public void setUp() throws Exception {
        AppRun.network(true);
        AppRun.server();
    }

    @After
    public void tearDown() throws Exception {
        // Resets the statics and the backend data, so balances, tokens, blocks and config changed
        // here reach no later test.
        LoginActivity.campId = null;
        MainFragmentActivity.preferFirstFragment = false;
        MainFragmentActivity.updateDismissed = false;
        FragmentRouter.getInstance().setPageType(0);
        TaskFragment.pendingOpenIndex = -1;
        BackendServer.reset();
    }

    // Hands the account chooser's answer (an email, or null for a cancel) back to LoginActivity.
    private void choose(Activity login, String email) {
        // Taking the request consumes it, so each call answers the next outstanding chooser, such
        // as the one asked again after a cancel.
        Intent chooser = shadowOf(login).getNextStartedActivityForResult().intent;
        if (email == null) {
            shadowOf(login).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        } else {
            // The chosen email comes back under AccountManager's account-name key.
            shadowOf(login).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        }
    }

    // Starts the app from the launcher with the given extras, chooses the account, taps Sign in.
    private Activity signInFrom(Intent extras, String email) throws Exception {
        Activity login = AppRun.start(extras);
        assertTrue(login instanceof LoginActivity);
        choose(login, email);
        login.findViewById(R.id.btSignin).performClick();
        AppRun.settle(1500);
        return login;
    }

    // Signs in from the launcher and opens the main screen the sign-in starts.
    private Activity signIn(String email) throws Exception {
        Activity main = AppRun.follow(signInFrom(new Intent(), email));
        assertTrue(main instanceof MainFragmentActivity);
        AppRun.settle(1000);
        return main;
    }

    // The showing dialog whose texts contain text (fails when none does).
    private static Dialog dialog(String text) {
        // Dismissed dialogs stay in the shown list, so only showing ones count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).toString().contains(text)) {
                return d;
            }
        }
        throw new AssertionError("no dialog shows: " + text);
    }

    // Taps OK on the showing dialog that says text.
    private void tapOk(int text) {
        // btChange is the confirming button of these dialogs: OK, Yes or Verify.
        dialog(context.getString(text)).findViewById(R.id.btChange).performClick();
    }

    private String loginEmail() {
        // Null before any sign-in; sign-out leaves "" instead, as the tests below check.
        return context.getSharedPreferences("Login", 0).getString("email", null);
    }

    private static String header(Activity main) {
        return ((TextView) main.findViewById(R.id.balanceTV)).getText() + " " + ((TextView) main.findViewById(R.id.dataBalTV)).getText()
                + " " + ((TextView) main.findViewById(R.id.referTV)).getText();
    }

    // A notification's campaign reaches the special campaign after sign-in; a deep link of
    // page type 13 opens the offer whose code is the link's last segment.
    @Test
    public void startOpensSpecialCampaignAndDeepLinkedOffer() throws Exception {
        // Campaign 2001 is the backend's "Festival Offer".
        Activity main = AppRun.follow(signInFrom(new Intent().putExtra("campId", "2001"), "rich@example.com"));
        AppRun.settle(1000);
        OfferDescFragment offer = (OfferDescFragment) AppRun.shownFragment(main);
        assertEquals("Festival Offer", offer.offer.appName);

        // A second start while signed in, from a page type 13 link whose last segment 13 is the
        // offer code.
        main = AppRun.start(new Intent().putExtra("deepLinkUrl", "http://app.example/13/13"));
        AppRun.settle(1000);
        TaskWebFragment wall = (TaskWebFragment) AppRun.shownFragment(main);
        assertTrue(wall.initialUrl, wall.initialUrl.contains(new AppPrefs(context).getOfferWallUrl()));
    }

    // The chosen account signs in with the push token; the backend finds the user and the
    // main screen's header shows its balance, data and referral reward.
    @Test
    public void signInOpensMainScreenWithUsersHeader() throws Exception {
        BackendServer.user("rich@example.com").put("referralEarned", 20);
        Activity main = signIn("rich@example.com");

        assertEquals("rich@example.com", loginEmail());
        JSONObject user = BackendServer.user("rich@example.com");
        assertEquals(FirebaseInstanceId.getInstance().d(), user.getString("parseid"));
        // Balance 500, data 600MB and the referral reward of 20 set above, in that order.
        assertEquals("Rs 500 600MB Rs 20", header(main));
    }

    // Sign-in's error paths: a cancelled choice asks again, a refused sign-in shows the backend's
    // message, and no network shows the no-internet alert, whose OK closes the screen.
    @Test
    public void signInErrorPaths() throws Exception {
        Activity login = AppRun.start(new Intent());
        // The cancel shows the toast and asks again, which the next choose answers.
        choose(login, null);
        assertEquals("Please choose your Account", ShadowToast.getTextOfLatestToast());
        // The backend refuses this account with its blocked message.
        choose(login, "blocked@example.com");
        login.findViewById(R.id.btSignin).performClick();
        AppRun.settle(1500);
        dialog("Your account has been blocked");
        // A refused sign-in keeps the sign-in screen open.
        assertFalse(login.isFinishing());

        // The failed sign-in left no session, so the next start asks again; here without a network.
        AppRun.network(false);
        login = AppRun.start(new Intent());
        assertTrue(login instanceof LoginActivity);
        tapOk(R.string.internet_connection_msg);
        assertTrue(login.isFinishing());
    }

    // Comes in through a friend's referral link and signs in as a new user, who is asked to verify the phone.
    private Activity referredSignIn() throws Exception {
        // The install-referrer broadcast is received before sign-in so the new user signs up as
        // referred.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source=friend&utm_content=700001"));
        // Runs the receiver now, before sign-in reads the referral.
        shadowOf(Looper.getMainLooper()).idle();
        return signInFrom(new Intent(), "newbie@example.com");
    }

    // Taps Verify on the sign-up check and gives the number to the phone check.
    private void verifyPhone(String number) {
        tapOk(R.string.mobile_verificaton_signup_msg);
        PayoutGatesTest.verifyPhone(number);
        AppRun.settle(1500);
    }

    // A new user who came through a referral and cancels the phone check is asked again at
    // the next start; the verified number is bound by dmob.json (paying both referral bonuses only
    // then), the main screen opens, and later starts go straight to it.
    @Test
    public void referredUserVerifiesPhoneThenReachesMainScreen() throws Exception {
        Activity login = referredSignIn();
        assertTrue(BackendServer.user("newbie@example.com").getBoolean("referalUser"));
        // Cancelling the phone check closes the sign-in screen.
        dialog(context.getString(R.string.mobile_verificaton_signup_msg)).findViewById(R.id.btCancel).performClick();
        assertTrue(login.isFinishing());

        login = signInFrom(new Intent(), "newbie@example.com");
        // No referral bonus is paid before the phone is verified.
        assertEquals(500, BackendServer.user("rich@example.com").getDouble("balance"), 0.001);
        verifyPhone("9123456789");
        assertEquals("9123456789", BackendServer.user("newbie@example.com").getString("mobile"));
        // Verification pays the referrer's bonus: 500 becomes 510.
        assertEquals(510, BackendServer.user("rich@example.com").getDouble("balance"), 0.001);
        assertTrue(AppRun.follow(login) instanceof MainFragmentActivity);
        // A verified user's later start goes straight to the main screen.
        assertTrue(AppRun.start(new Intent()) instanceof MainFragmentActivity);
    }

    // A number already taken: OK closes the sign-up notice, the reason follows, and signing in
    // again asks for the phone check, where another number is verified.
    @Test
    public void referredUserWithTakenNumberVerifiesAnother() throws Exception {
        Activity login = referredSignIn();
        // This number is already taken by another account on the backend.
        verifyPhone("9876543210");
        Dialog notice = dialog(context.getString(R.string.mobile_verificaton_signup_msg));
        notice.findViewById(R.id.btChange).performClick();
        assertFalse(notice.isShowing());
        // The reason shows only after the notice closes, so the clock is moved on a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog("already registered with another account");

        login.findViewById(R.id.btSignin).performClick();
        AppRun.settle(1500);
        verifyPhone("9123456780");
        assertEquals("9123456780", BackendServer.user("newbie@example.com").getString("mobile"));
        assertTrue(AppRun.follow(login) instanceof MainFragmentActivity);
    }

    // Logging out from the drawer asks first, then forgets the user and shows sign-in; a
    // session the backend no longer knows does the same from its session-expired dialog.
    @Test
    public void signOutAndExpiredSessionShowSignIn() throws Exception {
        Activity main = signIn("rich@example.com");
        main.findViewById(R.id.logoutIV).performClick();
        tapOk(R.string.want_logout_msg);
        // Sign-out stores an empty email rather than removing it.
        assertEquals("", loginEmail());
        assertTrue(main.isFinishing());
        assertTrue(AppRun.follow(main) instanceof LoginActivity);

        main = signIn("rich@example.com");
        // A changed token makes the backend no longer know this session.
        BackendServer.user("rich@example.com").put("token", "signed-in-elsewhere");
        main = AppRun.start(new Intent());
        AppRun.settle(1500);
        tapOk(R.string.session_expired_msg);
        assertEquals("", loginEmail());
        assertTrue(AppRun.follow(main) instanceof LoginActivity);
    }

    // The user details refresh the header; four seconds in, a newer version on the backend
    // shows the forced update dialog, which can't be dismissed.
    @Test
    public void startUpRefreshesHeaderThenShowsForcedUpdate() throws Exception {
        signIn("rich@example.com");
        BackendServer.user("rich@example.com").put("balance", 750);
        // Version 99 is newer than the app, and force 1 makes the dialog undismissable.
        BackendServer.data().getJSONObject("config").put("version", 99).put("force", 1);
        Activity main = AppRun.start(new Intent());
        AppRun.settle(1000);
        // The user details are refreshed on start, before the update check runs.
        assertTrue(header(main), header(main).startsWith("Rs 750"));

        // The update check runs four seconds after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppRun.settle(1000);
        Dialog update = dialog(context.getString(R.string.app_newversion_avail));
        assertFalse(shadowOf(update).isCancelable());
    }

    // The update check, which carries the phone's own id, goes also when GPS has no fix yet and the
    // network provider is off; its "2" shows the blocked-user dialog, whose OK forgets the user.
    @Test
    public void updateCheckBlocksUser() throws Exception {
        // A known device id, so the id the update check sends can be found on the backend as
        // "imei".
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS on but with no location yet, and the network provider off: the check must still go.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity main = signIn("rich@example.com");
        BackendServer.user("rich@example.com").put("blocked", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppRun.settle(1000);
        assertEquals("9774d56d682e549c", BackendServer.user("rich@example.com").getString("imei"));
        tapOk(R.string.blocked_user_msg);
        assertEquals("", loginEmail());
        assertTrue(AppRun.follow(main) instanceof LoginActivity);
    }
}
