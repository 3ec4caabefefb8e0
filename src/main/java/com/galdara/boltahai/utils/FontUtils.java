package com.galdara.boltahai.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's text face for menu rows, buttons and amounts. The app ships no font file, so it is
 * the system's sans-serif medium.
 */
public class FontUtils {

    // Applies the app's face to a label or button (a Button is a TextView).
    public static void setTextFont(TextView view, Context context) {
        // A family name the device lacks falls back to the default face. A new Typeface is built
        // on each call.
        view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
