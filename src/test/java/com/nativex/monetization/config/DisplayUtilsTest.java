package com.nativex.monetization.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;

import com.nativex.monetization.m.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * hdpi means density 1.5, so 320 x 470 dp comes to 480 x 705 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-hdpi")
public class DisplayUtilsTest {

    // At density 1.5, dp to px truncates (11 dp = 16) unless rounded (17), and px to dp truncates
    // (301 px = 200 dp).
    @Test
    public void convertsAtScreenDensity() {
        Context context = RuntimeEnvironment.getApplication();
        // 11 x 1.5 = 16.5, which truncates to 16 and rounds to 17.
        assertEquals(16, DisplayUtils.dpToPx(context, 11));
        assertEquals(17, DisplayUtils.dpToPxRounded(context, 11));
        // 301 / 1.5 = 200.67, which truncates to 200.
        assertEquals(200, DisplayUtils.pixelsToDp(301));
    }

    // The screen info carries the diagonal in inches rounded to one decimal (2 x 2.94 in gives 3.6)
    // and moves the size bucket to the one it falls in.
    @Test
    public void screenInfoGivesDiagonalAndBucket() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        a_2 info = DisplayUtils.getScreenInfo(activity);
        // The diagonal is sqrt(2.0² + 2.94²), about 3.55, which rounds to 3.6.
        assertEquals(3.6f, info.a(), 0f);
        assertEquals(1.5f, info.b(), 0f);
        assertSame(a_2.a_3.NORMAL, a_2.c());
    }
}
