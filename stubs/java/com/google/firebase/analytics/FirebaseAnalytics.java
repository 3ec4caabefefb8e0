// Stand-in for Firebase Analytics: FirebaseAnalytics, which keeps the events it is given in a list
// instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** One instance per process, whatever the context. */
    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /** Appends the event (name and parameters) to the list; safe from any thread. */
    public synchronized void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
    }

    /** A copy of the events logged so far, oldest first. */
    public synchronized List<Pair<String, Bundle>> getEvents() {
        return new ArrayList<>(events);
    }
}
