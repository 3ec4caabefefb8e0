package com.nativex.monetization.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nativex.monetization.enums.PerformanceEvent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTrackerTest {

    private PerformanceTracker tracker;

    @Before
    public void openDatabase() {
        AppConfig.setContext(RuntimeEnvironment.getApplication());
        tracker = new PerformanceTracker();
        // clearAll keeps rows from earlier tests out of the counters and lists below.
        tracker.clearAll();
    }

    // A counter starts at 1 and every later event of the same id adds one; each id is listed once
    // as [eventId, count].
    @Test
    public void countsEventsPerId() {
        tracker.incrementCounter(PerformanceEvent.RICHMEDIA_SHOWN);
        tracker.incrementCounter(PerformanceEvent.RICHMEDIA_SHOWN);
        tracker.incrementCounter(PerformanceEvent.RICHMEDIA_FETCHED);
        // Ids and counts come back as strings, listed in the order their ids were first counted:
        // RICHMEDIA_SHOWN is id 3 and RICHMEDIA_FETCHED is id 2.
        assertEquals("[[\"3\",\"2\"], [\"2\",\"1\"]]", tracker.getCounters().toString());
    }

    // Every recorded timer is reported, as [eventId, latency, finishTime].
    @Test
    public void reportsEveryTimer() {
        tracker.insertTimer(PerformanceEvent.CREATE_SESSION, "session-1", System.currentTimeMillis());
        tracker.insertTimer(PerformanceEvent.RICHMEDIA_SHOWN, "session-1", System.currentTimeMillis());
        List<JSONArray> timers = tracker.getTimers();
        assertEquals(2, timers.size());
        // Timers come back in the order they were inserted; CREATE_SESSION has id 1.
        assertEquals("1", timers.get(0).optString(0));
        assertEquals("3", timers.get(1).optString(0));
    }

    // A CREATE_SESSION timer sets the session id. An ad's rich-media events are reported only once
    // it was both fetched and shown, as [eventId, latency, startTime]; a repeated fetch of the same
    // placement, ad type and UDID overwrites the earlier row.
    @Test
    public void reportsRichMediaOfFetchedAndShownAds() {
        tracker.insertTimer(PerformanceEvent.CREATE_SESSION, "session-1", System.currentTimeMillis());
        assertEquals("session-1", tracker.getSessionId());
        tracker.updateRichMedia(PerformanceEvent.RICHMEDIA_FETCHED, "menu", "video", "u1", 100, 150);
        // A fetch alone is not reported until the same ad is also shown.
        assertTrue(tracker.getRandomRichMedia().isEmpty());
        // Same placement, type and UDID, so this row replaces the 100 to 150 one: latency 260 -
        // 200 = 60, start 200.
        tracker.updateRichMedia(PerformanceEvent.RICHMEDIA_FETCHED, "menu", "video", "u1", 200, 260);
        // Latency 310 - 300 = 10, reported with start 300 after the fetch row.
        tracker.insertRichMedia(PerformanceEvent.RICHMEDIA_SHOWN, "menu", "video", "u1", 300, 310);
        assertEquals("[[\"2\",\"60\",\"200\"], [\"3\",\"10\",\"300\"]]", tracker.getRandomRichMedia().toString());
    }
}
