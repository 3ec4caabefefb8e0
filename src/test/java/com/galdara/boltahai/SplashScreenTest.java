/*
 * Tests how SplashScreen routes a launch. It is run with given extras, must finish at once after
 * storing the base URL, and starts either the main screen or sign-in. The statics it sets are
 * checked, then reset after each test.
 */
package com.galdara.boltahai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.FragmentRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * SplashScreen writes static fields that outlive the activity, so they are restored here to
     * keep one test's routing from leaking into the next in the same JVM.
     */
    @After
    public void resetStatics() {
        LoginActivity.campId = null;
        MainFragmentActivity.preferFirstFragment = false;
        FragmentRouter.getInstance().setPageType(0);
        TaskFragment.pendingOpenIndex = -1;
    }

    /**
     * Runs only onCreate, so the finish, the base URL write and the next activity's start must all
     * happen there.
     */
    private Intent launch(Intent extras) {
        Intent intent = new Intent(context, SplashScreen.class).putExtras(extras);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).create().get();
        assertTrue(splash.isFinishing());
        assertEquals(context.getString(R.string.base_url), new AppPrefs(context).getBaseUrl());
        return shadowOf(splash).getNextStartedActivity();
    }

    // A stored email and user id go to the main screen; the campaign and the deep link's page are handed on.
    @Test
    public void signedInUserGoesToMainScreen() {
        context.getSharedPreferences("Login", 0).edit().putString("email", "a@example.com").commit();
        context.getSharedPreferences("MojoData", 0).edit().putString("UserId", "7").commit();
        // The link's path is 13/7: the asserts below show page type 13 selects TaskFragment and
        // the last segment 7 becomes pendingOpenIndex.
        Intent next = launch(new Intent().putExtra("campId", "c9").putExtra("deepLinkUrl", "http://app.example/13/7"));

        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c9", LoginActivity.campId);
        assertTrue(MainFragmentActivity.preferFirstFragment);
        assertTrue(FragmentRouter.getInstance().createFragment(null) instanceof TaskFragment);
        assertEquals(7, TaskFragment.pendingOpenIndex);
    }

    // Without a stored email the user signs in first, and LoginActivity gets the campaign.
    @Test
    public void signedOutUserGoesToLogin() {
        // Here the campaign is checked as an extra on LoginActivity's intent, not in the static
        // campId.
        Intent next = launch(new Intent().putExtra("campId", "c9"));

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c9", next.getStringExtra("campId"));
    }
}
