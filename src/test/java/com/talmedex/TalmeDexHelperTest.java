package com.talmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalmeDexHelperTest {

    /**
     * Robolectric gives each test a fresh application with empty preferences, so stored keys, sid
     * and try count do not carry between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Every query parameter starts with '&' and carries the stored api key and sid unencoded; the
    // sid reads "0" until one is stored, and only then are there sid params.
    @Test
    public void queryCarriesStoredKeyAndSid() {
        // Before anything is stored, appkey is empty and the sid reads "0".
        assertTrue(TalmeDexHelper.buildQueryString(app).contains("&appkey=&sid=0&model="));
        assertNull(TalmeDexHelper.buildSidParams(app));
        // The space in the key shows that values go into the query as they are, without URL
        // encoding.
        TalmeDexHelper.setApiKey(app, "key 1");
        TalmeDexHelper.setSid(app, "s1");
        String query = TalmeDexHelper.buildQueryString(app);
        assertTrue(query, query.startsWith("&ip="));
        assertTrue(query, query.contains("&tab=0&did="));
        assertTrue(query, query.contains("&appkey=key 1&sid=s1&model=" + Build.MODEL + "&androidadvertisingid="));
        // Unlike the query, the sid params have no leading '&'.
        assertEquals("appkey=key 1&sid=s1", TalmeDexHelper.buildSidParams(app).toString());
    }

    // The try count starts at 0 and each increment adds one.
    @Test
    public void tryCountCountsUp() {
        assertEquals(0, TalmeDexHelper.getTryCount(app));
        TalmeDexHelper.incrementTryCount(app);
        TalmeDexHelper.incrementTryCount(app);
        assertEquals(2, TalmeDexHelper.getTryCount(app));
    }

    // startTracking stores the sid it is given, keeping the api key, and starts the tracking
    // service in DEFAULT mode.
    @Test
    public void startTrackingStartsService() {
        TalmeDexHelper.setApiKey(app, "key 1");
        TalmeDexHelper.startTracking(app, "abc");
        assertEquals("abc", TalmeDexHelper.getSid(app));
        assertEquals("key 1", TalmeDexHelper.getApiKey(app));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TrackingSendService.class.getName(), service.getComponent().getClassName());
        // The mode travels as a serializable extra and is checked against the enum constant.
        assertEquals(TrackingExtras.ServiceMode.DEFAULT, service.getSerializableExtra(TrackingExtras.SERVICE_MODE));
    }
}
