package com.galdara.boltahai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.galdara.boltahai.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The social tasks page, opened by a "/6/<network>" deep link (FragmentRouter
 * page 6), lists the backend's tasks of that network; signing in registers the social account and
 * a share is credited once.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTasksTest {

    private static final String EMAIL = "rich@example.com";

    @Before
    public void signedInUser() throws Exception {
        AppRun.network(true);
        AppRun.server();
        // A Google account on the device for the Google sign-in to offer.
        shadowOf(AccountManager.get(AppRun.context())).addAccount(new Account(EMAIL, "com.google"));
        Activity login = AppRun.start(new Intent());
        AppRun.signIn(login, EMAIL);
        AppRun.settle(1500);
        AppRun.follow(login);
    }

    @After
    public void resetStatics() {
        // The current Facebook token is static and would keep the next test signed in.
        AccessToken.setCurrentAccessToken(null);
        // socialType is static as well and would steer the next test's sign-in.
        SocialLoginFragment.socialType = null;
        MainFragmentActivity.instance = null;
    }

    /** Opens the app from a deep link (as a push tap does) and returns the list of tasks. */
    private static ListView openTasks(String network, Activity[] main) throws Exception {
        main[0] = AppRun.start(new Intent().putExtra("deepLinkUrl", BackendServer.baseUrl() + "6/" + network));
        AppRun.settle(500);
        // The fragment's root's first child is cast to the list; another layout there breaks the
        // cast.
        return (ListView) ((ViewGroup) AppRun.shownFragment(main[0]).getView()).getChildAt(0);
    }

    /** Taps the button of the given label on an SDK's stand-in screen and hands its result back. */
    private static void answer(Activity main, String label) throws Exception {
        Activity screen = AppRun.follow(main);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Every TextView with the label is clicked, not only the first one.
            if (buttons.getChildAt(i) instanceof TextView && label.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
            }
        }
        // Hands the screen's result to main as the system does when it finishes.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppRun.settle(1000);
    }

    private static String dialogText() {
        return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    private static JSONObject user() {
        return BackendServer.user(EMAIL);
    }

    // Twitter's tasks are listed; Share signs in with Twitter (registering the account), the tweet
    // is posted and the task credited; sharing it again credits nothing.
    @Test
    public void tweetIsCreditedOnce() throws Exception {
        Activity[] main = new Activity[1];
        // Only the first row is read, so the task under test must be the first of that network.
        View row = openTasks("twitter", main).getChildAt(0);
        assertEquals("Tweet about us", ((TextView) row.findViewById(R.id.tvApp)).getText().toString());

        row.findViewById(R.id.btSelect).performClick();
        AppRun.settle(500);
        answer(main[0], "Tweet");
        assertEquals(EMAIL, user().getJSONObject("social").getJSONObject("twitter").getString("email"));
        assertTrue(dialogText(), dialogText().contains("Rs 5 has been added"));
        // The start balance of 500 plus the task's Rs 5.
        assertEquals(505, user().getDouble("balance"), 0);

        row.findViewById(R.id.btSelect).performClick();
        AppRun.settle(500);
        answer(main[0], "Tweet");
        assertTrue(dialogText(), dialogText().contains("already completed"));
        // The repeated share leaves the balance at 505.
        assertEquals(505, user().getDouble("balance"), 0);
    }

    // Facebook's and Google's sign-in buttons register the account; a Facebook post and the
    // Google+ share that follows the Google sign-in are each credited.
    @Test
    public void facebookAndGoogleSignInsRegisterTheAccount() throws Exception {
        Activity[] main = new Activity[1];
        ListView list = openTasks("facebook", main);
        list.getChildAt(0).findViewById(R.id.login_button).performClick();
        AppRun.settle(500);
        assertEquals(EMAIL, user().getJSONObject("social").getJSONObject("facebook").getString("email"));
        // Back from Facebook's sign-in screen, the row offers the share.
        new Instrumentation().callActivityOnPause(main[0]);
        new Instrumentation().callActivityOnResume(main[0]);
        AppRun.settle(500);
        list.getChildAt(0).findViewById(R.id.btSelect).performClick();
        answer(main[0], "Post");
        assertEquals("[\"1\"]", user().getJSONArray("shares").toString());

        openTasks("google", main).getChildAt(0).findViewById(R.id.sign_in_button).performClick();
        // The Google sign-in must start as an intent sender with this request code, not as an
        // activity.
        assertEquals(5533, shadowOf(main[0]).getLastIntentSenderRequest().requestCode);
        answer(main[0], EMAIL);
        // Waits, at most 100 rounds, for the share screen the sign-in starts; answer would
        // otherwise follow nothing.
        for (int i = 0; i < 100 && shadowOf(main[0]).peekNextStartedActivityForResult() == null; i++) {
            AppRun.settle(50);
        }
        answer(main[0], "Share");
        assertEquals(EMAIL, user().getJSONObject("social").getJSONObject("google").getString("fullName"));
        assertEquals("[\"1\",\"3\"]", user().getJSONArray("shares").toString());
        // Both credited shares together bring the balance from 500 to 509.
        assertEquals(509, user().getDouble("balance"), 0);
    }

    // Leaving the app (back, then Yes) while a share's answer, a reload of the list and the share
    // button's five-second hold are pending: they come after the screen is gone, quietly, and the
    // share is still counted.
    @Test
    public void answersAfterLeavingTheAppAreQuiet() throws Exception {
        // An instagram task with id 4, the id the shares are checked for at the end.
        BackendServer.data().getJSONArray("socialTasks").put(new JSONObject().put("id", "4").put("type", "instagram")
                .put("title", "Post on Instagram").put("details", "").put("reward", "3").put("iconUrl", ""));
        Activity[] main = new Activity[1];
        View row = openTasks("instagram", main).getChildAt(0);
        Instrumentation host = new Instrumentation();
        row.findViewById(R.id.btSelect).performClick();
        // Pause and resume stand for leaving to the share target and coming back, which starts the
        // pending work.
        host.callActivityOnPause(main[0]);
        host.callActivityOnResume(main[0]);
        main[0].onBackPressed();
        // btChange is the dialog's Yes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btChange).performClick();
        assertTrue(main[0].isFinishing());
        host.callActivityOnPause(main[0]);
        host.callActivityOnStop(main[0]);
        host.callActivityOnDestroy(main[0]);
        // The system takes the window of a destroyed activity away.
        main[0].getWindowManager().removeViewImmediate(main[0].getWindow().getDecorView());
        AppRun.settle(1000);
        // Runs out the five-second hold after the activity is destroyed; anything it touches on
        // the gone screen would throw here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[\"4\"]", user().getJSONArray("shares").toString());
    }
}
