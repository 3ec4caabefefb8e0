package com.galdara.boltahai.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    // The install referrer outlives sign-in's clearing of "MojoData" and "Login", then is cleared.
    @Test
    public void storesReferrerUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        new ReferrerReceiver().onReceive(context,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend42"));
        context.getSharedPreferences("MojoData", 0).edit().clear().commit();
        context.getSharedPreferences("Login", 0).edit().clear().commit();

        assertEquals("utm_source=friend42", ReferrerReceiver.getReferrer(context));
        ReferrerReceiver.clearReferrer(context);
        assertEquals("", ReferrerReceiver.getReferrer(context));
    }
}
