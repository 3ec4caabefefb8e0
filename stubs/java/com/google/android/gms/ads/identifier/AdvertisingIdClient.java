// Stand-in for Google Play services: AdvertisingIdClient, which gives the device's advertising id.
// The id is made at random on first use and then kept on the device.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.d;
import com.google.android.gms.common.e;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /** The stored id, made and stored on the first call; ad tracking is never limited. */
    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException, e, d {
        // Unlike Play services, which throws on the main thread, this stub runs anywhere.
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
        String id = prefs.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid", id).commit();
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
