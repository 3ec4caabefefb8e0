package com.galdara.boltahai.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdara.boltahai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    // Titles are HTML (the recharge sheet passes "Recharge<br><br><big>balance</big>"), callers add
    // into content_frame, and a fractional size is that part of the screen height.
    @Test
    public void htmlTitleContentFrameAndSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A size of 0.5 gives half the display height, with integer division, as asserted below.
        CustomDialog dialog = new CustomDialog(activity, 0.5f, R.color.white, true);
        dialog.setTitle("Recharge<br><big>Rs 5</big>");
        ((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(new TextView(activity));

        // The markup leaves no text of its own: <br> reads as a newline, and <big> keeps only its
        // words.
        assertEquals("Recharge\nRs 5", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2,
                dialog.getWindow().getAttributes().height);
    }
}
