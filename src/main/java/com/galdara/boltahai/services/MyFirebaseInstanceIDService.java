/*
 * Whenever onTokenRefresh fires, it writes the value it reads once to the Android log and twice
 * through LogUtil, once directly and once through logToken, each time with its own prefix.
 */
package com.galdara.boltahai.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galdara.boltahai.utils.LogUtil;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private void logToken(String fcmToken) {
        LogUtil.logInfo("Firebase token===" + fcmToken);
    }

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.a().d();

        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        LogUtil.logInfo("Refreshed Firebase token===" + refreshedToken);

        logToken(refreshedToken);
    }
}
