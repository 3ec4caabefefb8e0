// Stand-in for Woobi's SDK (obfuscated Woobi): init(context, listener) and showOffers(context, appId, clientId).
package com.woobi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class u {

    /**
     * Init. The app passes null for the event listener; the stand-in has no events to send.
     */
    public static void a(Context context, Object listener) {
    }

    /**
     * Opens the stand-in offer wall for the app id and client id.
     */
    public static void a(Context context, String appId, String clientId) {
        Intent intent = new Intent(context, StandInActivity.class)
                .putExtra("appId", appId)
                .putExtra("clientId", clientId);
        // A context that is not an activity has no task for the screen to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
