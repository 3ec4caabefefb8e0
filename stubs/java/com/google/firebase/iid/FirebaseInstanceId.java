// Stand-in for Firebase: FirebaseInstanceId (obfuscated build), which gives this install's push token.
// The token is made at random once and kept on the device; making it sends INSTANCE_ID_EVENT to the
// app's FirebaseInstanceIdService, as Firebase does. Its calls take no Context, so it uses the
// running application (ActivityThread.currentApplication, which Robolectric also provides).
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    /** Action of the intent that tells FirebaseInstanceIdService the token changed. */
    public static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The same as getInstance() (the obfuscated name). */
    public static FirebaseInstanceId a() {
        return instance;
    }

    /**
     * The token (getToken in the unobfuscated SDK): stored on the device, made on the first call.
     */
    public synchronized String d() {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        // The token is made on the spot, so it is never null, unlike Firebase, whose getToken
        // gives null until the token is ready.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
            context.startService(new Intent(INSTANCE_ID_EVENT).setPackage(context.getPackageName()));
        }
        return token;
    }
}
