// Stand-in for Fyber's rewarded video requester (obfuscated): create(callback).request(context).
package com.fyber.h;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.StandInActivity;

public class c_2 {

    private final d callback;

    private c_2(d callback) {
        this.callback = callback;
    }

    /**
     * Creates a requester that answers through the given callback.
     */
    public static c_2 a(d callback) {
        return new c_2(callback);
    }

    /**
     * Requests a rewarded video. The answer comes later on the main thread: an error if Fyber was never
     * started, otherwise an Intent for the stand-in screen carrying the format and the app id.
     */
    public void a(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (com.fyber.a_2.c() == null) {
                    callback.a(new e());
                    return;
                }
                callback.a(new Intent(context, StandInActivity.class)
                        .putExtra("format", "rewarded video")
                        .putExtra("appId", com.fyber.a_2.c()));
            }
        });
    }
}
