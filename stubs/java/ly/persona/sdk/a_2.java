// Stand-in for Persona.ly's SDK (obfuscated): init(context, appHash, userId) and showOfferWall().
package ly.persona.sdk;

import android.content.Context;
import android.content.Intent;

public class a_2 {

    private static Context appContext;
    private static String appHash;
    private static String userId;

    /**
     * Keeps the application context, app hash and user for the offer wall.
     */
    public static void a(Context context, String hash, String user) {
        appContext = context.getApplicationContext();
        appHash = hash;
        userId = user;
    }

    /**
     * Opens the stand-in offer wall in a new task from the kept context. Does nothing before
     * init.
     */
    public static void h() {
        if (appContext == null) {
            return;
        }
        appContext.startActivity(new Intent(appContext, StandInActivity.class)
                .putExtra("appHash", appHash)
                .putExtra("userId", userId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
