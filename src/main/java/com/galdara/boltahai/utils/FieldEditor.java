package com.galdara.boltahai.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Helpers for the app's input forms: messages about a field, switching a field between its text
 * and edit views, and tidying a picked phone number.
 */
public class FieldEditor {

    /**
     * Shows msg as a short toast for the form that anchor (the tapped view) belongs to. A toast
     * outlives the anchor, so a caller may close its screen right after.
     */
    public static void showError(Context context, View anchor, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // The first view goes GONE and the second VISIBLE.
    public static void swapVisibility(View hide, View show) {
        hide.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a picked contact number into the digits the recharge form wants: non-digits are
     * dropped, then the country prefix's digits when the number starts with them, and leading
     * zeros. With no prefix (a domestic 10-digit number) only the last 10 digits are kept.
     */
    public static String normalize(String phone, String prefix) {
        String number = phone.replaceAll("[^0-9]", "");
        String code = prefix.replaceAll("[^0-9]", "");
        // Only a leading country code is removed, e.g. "+91 98765-43210" with prefix "+91" gives
        // "919876543210", then "9876543210".
        if (code.length() > 0 && number.startsWith(code)) {
            number = number.substring(code.length());
        } else if (code.length() == 0 && number.length() > 10) {
            // Runs only when there is no prefix, e.g. "0091 98765 43210" keeps "9876543210". With
            // a prefix that does not match, every digit is kept.
            number = number.substring(number.length() - 10);
        }
        // Leading zeros go last, so "09876543210" with a non-matching prefix gives "9876543210".
        // An all-zero number becomes "".
        return number.replaceFirst("^0+", "");
    }
}
