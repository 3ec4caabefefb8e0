// Stand-in for Aarki's SDK (obfuscated Aarki): registerApp and showOffers.
package com.aarki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class a_2 {

    /** Hears how a call went. */
    public interface a_3 {
        void a(d status);
    }

    /** How a call went. */
    public enum d {
        OK, AppNotRegistered
    }

    private static String registeredKey;
    private static String registeredUserId;

    /**
     * Registers the app for the user at once and reports OK to the listener later on the main
     * thread. Offers can be shown from then on.
     */
    public static void a(Context context, String key, String userId, a_3 listener) {
        registeredKey = key;
        registeredUserId = userId;
        report(listener, d.OK);
    }

    /**
     * Opens the stand-in offer wall for the placement and reports OK, or reports AppNotRegistered
     * without opening anything if the app was never registered. Reports come later on the main
     * thread.
     */
    public static void a(Context context, String placementId, a_3 listener) {
        if (registeredKey == null) {
            report(listener, d.AppNotRegistered);
            return;
        }
        Intent intent = new Intent(context, StandInActivity.class)
                .putExtra("placementId", placementId)
                .putExtra("userId", registeredUserId);
        // A context that is not an activity has no task for the screen to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        report(listener, d.OK);
    }

    private static void report(final a_3 listener, final d status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(status);
            }
        });
    }
}
