// Stand-in for Firebase Cloud Messaging: RemoteMessage (obfuscated build), a push message made from the
// extras of a MESSAGING_EVENT intent as Firebase lays them out: data pairs as plain extras, the
// notification as "gcm.notification.*" extras, and reserved "google.*", "gcm.*", "from",
// "collapse_key" and "message_type" extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        boolean hasNotification = false;
        for (String key : extras.keySet()) {
            if (key.startsWith("gcm.notification.")) {
                hasNotification = true;
            } else if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                    && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        notification = hasNotification ? new Notification(extras.getString("gcm.notification.body")) : null;
    }

    /** The data pairs (getData in the unobfuscated SDK); empty when the message has none. */
    public Map<String, String> a() {
        return data;
    }

    /** The notification part (getNotification), or null when the message has none. */
    public Notification b() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        /** The body text (getBody), "gcm.notification.body"; null if the message gave none. */
        public String a() {
            return body;
        }
    }
}
