// Stand-in for Fyber: what its video and survey requesters (c_2, g) share.
package com.fyber.h;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.StandInActivity;

public class Requester {

    private final d callback;
    private final String format;

    Requester(d callback, String format) {
        this.callback = callback;
        this.format = format;
    }

    /**
     * Requests the ad. The answer comes later on the main thread: an error if Fyber was never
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
                        .putExtra("format", format)
                        .putExtra("appId", com.fyber.a_2.c()));
            }
        });
    }
}
