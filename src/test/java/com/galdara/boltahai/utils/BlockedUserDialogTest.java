package com.galdara.boltahai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.galdara.boltahai.LoginActivity;
import com.galdara.boltahai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlockedUserDialogTest {

    // A blocked user (server status "2") is told so; OK signs out and opens the sign-in screen.
    @Test
    public void okSignsOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences login = activity.getSharedPreferences("Login", 0);
        login.edit().putString("email", "user@example.com").commit();

        DialogHelper.showBlockedUserDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btChange).performClick();

        assertEquals("", login.getString("email", null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
