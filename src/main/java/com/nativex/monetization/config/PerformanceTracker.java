/*
 * Records performance metrics in a local SQLite database with three tables: performance_timer for
 * per-event latency, performance_counter for per-event counts, and performance_rich_media for ad
 * events keyed by placement, ad type and UDID. The database handle, its helper and the cached
 * session id are static, so every instance shares them. While AppConfig has no context, no
 * database is opened, and the insert, update, read and clear methods then do nothing, returning -1
 * or an empty list. New counter and rich media rows are tagged with the session id of the
 * CREATE_SESSION timer row, so that timer must be inserted first for them to carry a non-null
 * session. getTimers, getCounters and getRandomRichMedia read rows back as JSON arrays of strings,
 * and clearAll empties all three tables.
 */
package com.nativex.monetization.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.nativex.common.DeviceInfo;
import com.nativex.monetization.database.PerformanceDbHelper;
import com.nativex.monetization.enums.PerformanceEvent;

public class PerformanceTracker {

    /**
     * Created lazily by getInstance and never replaced after that.
     */
    private static PerformanceTracker instance;
    /**
     * Static, so a second PerformanceTracker built with the public constructor reopens the
     * database and overwrites the helper and handle that every instance uses.
     */
    private static PerformanceDbHelper dbHelper;
    private static SQLiteDatabase database;
    /**
     * Null until insertTimer records a CREATE_SESSION event or getSessionId finds such a row in
     * performance_timer.
     */
    private static String sessionId = null;

    public PerformanceTracker() {
        openDatabase();
    }

    /**
     * Trace: on the first call with a context already set, the constructor opens the database, so
     * dbHelper is non-null and the second step is skipped. If there is no context, both steps
     * leave dbHelper null. A later call made after setContext then opens the database on the
     * existing instance.
     */
    public static PerformanceTracker getInstance() {
        if (instance == null) {
            instance = new PerformanceTracker();
        }
        if (dbHelper == null) {
            try {
                openDatabase();
            } catch (SQLException e) {
                DeviceInfo.log("Exception in opening performance database access.");
            }
        }
        return instance;
    }

    private static void openDatabase() {
        // Check if context exists
        if (AppConfig.getContext() != null) {
            dbHelper = new PerformanceDbHelper(AppConfig.getContext());
            // May throw an SQLException, which getInstance catches; the constructor path does not
            // catch it.
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Returns the sessionId from the first CREATE_SESSION row the query yields. There is no ORDER
     * BY, so if there are several such rows, which one wins depends on SQLite's row order. Returns
     * null if there is no such row or no database.
     */
    private String findSessionId() {
        if (database != null) {
            String sessionId = null;
            String whereClause = "eventId=?";
            String[] whereArgs = { Integer.toString(PerformanceEvent.CREATE_SESSION.getId()) };
            Cursor cursor = database.query("performance_timer", null, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sIdColumnIndex = cursor.getColumnIndex("sessionId");
                sessionId = cursor.getString(sIdColumnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            return sessionId;
        }
        return null;
    }

    /**
     * Latency is measured from the caller's startTime up to now. For example, with startTime 1000
     * and the clock at 1250, the row stores latency 250 and finishTime 1250. Returns the new row
     * id, or -1 when no database is open.
     */
    public long insertTimer(PerformanceEvent eventId, String sessionId, long startTime) {
        long rowId = -1L;
        if (database == null) {
            return rowId;
        }
        long finishTime = System.currentTimeMillis();

        ContentValues cv = new ContentValues();
        cv.put("eventId", eventId.getId());
        cv.put("sessionId", sessionId);
        cv.put("startTime", startTime);
        cv.put("latency", finishTime - startTime);
        cv.put("finishTime", finishTime);
        // The cache is set before the insert runs, so it holds the new session id even if the
        // insert below then throws.
        if (PerformanceEvent.CREATE_SESSION == eventId) {
            // now we can cache the session id
            PerformanceTracker.sessionId = sessionId;
        }
        try {
            rowId = database.insertOrThrow("performance_timer", null, cv);
        } catch (SQLException e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so a failed insert reaches the caller
            // instead of returning -1.
            throw e;
        }
        return rowId;
    }

    /**
     * Adds a fresh counter row starting at 1 and tagged with the current session id, which may be
     * null.
     */
    private void insertCounter(int eventId) {
        if (database != null) {
            ContentValues cv = new ContentValues();
            cv.put("eventId", eventId);
            cv.put("sessionId", getSessionId());
            cv.put("count", "1");
            try {
                database.insertOrThrow("performance_counter", null, cv);
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Inserts a row with count 1 the first time an event is counted; after that, each call adds 1
     * in SQL. For example, three calls for the same event leave count at 3. The cursor is only
     * used to test whether a row exists and is closed after the write.
     */
    public void incrementCounter(PerformanceEvent eventId) {
        if (database != null) {
            boolean exists = false;
            String whereClause = "eventId=?";
            String[] whereArgs = { Long.toString(eventId.getId()) };
            Cursor cursor = database.query("performance_counter", null, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                exists = true;
            }
            if (!exists) {
                insertCounter(eventId.getId());
            } else {
                // The UPDATE filters on eventId only, so every row for this event is bumped,
                // whatever its session.
                database.execSQL("UPDATE performance_counter set count=count+1 WHERE eventId="
                                + eventId.getId()
                );
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Upsert keyed on event, placement, ad type and UDID. It overwrites the session, times and
     * latency of every matching row, and inserts a new row only when none matched.
     */
    public void updateRichMedia(PerformanceEvent eventId, String placement, String adType, String udid, long startTime,
                    long finishTime) {
        if (database != null) {
            String whereClause = "eventId=? AND placement=? AND adType=? AND UDID=? ";
            String[] whereArgs = { Long.toString(eventId.getId()), placement, adType, udid };
            String sessionId = getSessionId();

            ContentValues cv = new ContentValues();
            cv.put("eventId", eventId.getId());
            cv.put("sessionId", sessionId);
            cv.put("placement", placement);
            cv.put("adType", adType);
            cv.put("UDID", udid);
            cv.put("startTime", startTime);
            cv.put("finishTime", finishTime);
            cv.put("latency", finishTime - startTime);
            int count = database.update("performance_rich_media", cv, whereClause, whereArgs);
            // An update count of zero means no row had this key, so a new one is added.
            if (count == 0) {

                insertRichMedia(eventId, placement, adType, udid, startTime, finishTime);
            }
        }
    }

    /**
     * Always adds a new row, even if one with the same key exists; the latency is finishTime minus
     * startTime, computed here and not from the clock.
     */
    public long insertRichMedia(PerformanceEvent eventId, String placement, String adType, String udid, long startTime,
                    long finishTime) {
        long rowId = -1L;
        if (database == null) {
            return rowId;
        }
        String sessionId = getSessionId();

        ContentValues cv = new ContentValues();
        cv.put("eventId", eventId.getId());
        cv.put("sessionId", sessionId);
        cv.put("placement", placement);
        cv.put("adType", adType);
        cv.put("UDID", udid);
        cv.put("startTime", startTime);
        cv.put("finishTime", finishTime);
        cv.put("latency", finishTime - startTime);
        try {
            rowId = database.insertOrThrow("performance_rich_media", null, cv);
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return rowId;
    }

    /**
     * A null result from findSessionId is not cached, so the table is queried again on each call
     * until a CREATE_SESSION row exists.
     */
    public String getSessionId() {
        if (sessionId == null) {
            sessionId = findSessionId();
        }

        return sessionId;
    }

    /**
     * Returns one timer per timer row. Entries are [eventId, latency, finishTime] as strings.
     */
    public List<JSONArray> getTimers() {
        // Returns an empty list when there is no database or no rows.
        List<JSONArray> timers = new ArrayList<JSONArray>();
        if (database != null) {
            Cursor cursor = database.query("performance_timer", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int latencyColumnIndex = cursor.getColumnIndex("latency");
                int timestampColumnIndex = cursor.getColumnIndex("finishTime");
                int eventColumnIndex = cursor.getColumnIndex("eventId");

                do {
                    int latency = cursor.getInt(latencyColumnIndex);
                    long timestamp = cursor.getLong(timestampColumnIndex);
                    int eventId = cursor.getInt(eventColumnIndex);
                    JSONArray timerRow = new JSONArray();
                    timerRow.put(Integer.toString(eventId));
                    timerRow.put(Integer.toString(latency));
                    timerRow.put(Long.toString(timestamp));
                    timers.add(timerRow);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return timers;
    }

    /**
     * Uses the same key, columns and update-then-insert fallback as updateRichMedia, falling back
     * to insertRichMediaEvent.
     */
    public void updateRichMediaEvent(PerformanceEvent eventId, String placement, String adType, String udid, long startTime,
                    long finishTime) {
        if (database != null) {
            String whereClause = "eventId=? AND placement=? AND adType=? AND UDID=? ";
            String[] whereArgs = { Long.toString(eventId.getId()), placement, adType, udid };
            String sessionId = getSessionId();

            ContentValues cv = new ContentValues();
            cv.put("eventId", eventId.getId());
            cv.put("sessionId", sessionId);
            cv.put("placement", placement);
            cv.put("adType", adType);
            cv.put("UDID", udid);
            cv.put("startTime", startTime);
            cv.put("finishTime", finishTime);
            cv.put("latency", finishTime - startTime);
            int count = database.update("performance_rich_media", cv, whereClause, whereArgs);
            if (count == 0) {
                insertRichMediaEvent(eventId, placement, adType, udid, startTime, finishTime);
            }
        }
    }

    /**
     * Writes the same columns as insertRichMedia and also rethrows a failed insert.
     */
    public long insertRichMediaEvent(PerformanceEvent eventId, String placement, String adType, String udid, long startTime,
                    long finishTime) {
        long rowId = -1L;
        if (database == null) {
            return rowId;
        }
        String sessionId = getSessionId();

        ContentValues cv = new ContentValues();
        cv.put("eventId", eventId.getId());
        cv.put("sessionId", sessionId);
        cv.put("placement", placement);
        cv.put("adType", adType);
        cv.put("UDID", udid);
        cv.put("startTime", startTime);
        cv.put("finishTime", finishTime);
        cv.put("latency", finishTime - startTime);
        try {
            rowId = database.insertOrThrow("performance_rich_media", null, cv);
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return rowId;
    }

    /**
     * Returns one [eventId, count] pair of strings per counter row, or an empty list.
     */
    public List<JSONArray> getCounters() {
        List<JSONArray> counters = new ArrayList<JSONArray>();
        if (database != null) {
            Cursor cursor = database.query("performance_counter", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int countColumnIndex = cursor.getColumnIndex("count");
                int eventColumnIndex = cursor.getColumnIndex("eventId");
                do {
                    int count = cursor.getInt(countColumnIndex);
                    int eventId = cursor.getInt(eventColumnIndex);
                    JSONArray counterRow = new JSONArray();
                    counterRow.put(Integer.toString(eventId));
                    counterRow.put(Integer.toString(count));
                    counters.add(counterRow);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return counters;
    }

    /**
     * Picks one random RICHMEDIA_FETCHED row whose placement, ad type and UDID also have a
     * RICHMEDIA_SHOWN row. It then returns every row with that same triple, of any event type. If
     * no fetched ad has been shown, the list is empty.
     */
    public List<JSONArray> getRandomRichMedia() {
        List<JSONArray> richMediaList = new ArrayList<JSONArray>();
        if (database != null) {
            // pick one random ad that was both fetched and shown
            String query = "SELECT * FROM performance_rich_media r1 WHERE r1.eventId="
                    + PerformanceEvent.RICHMEDIA_FETCHED.getId()
                    + " AND EXISTS (SELECT * FROM performance_rich_media r2 WHERE r2.adType=r1.adType AND r2.placement=r1.placement AND r2.UDID=r1.UDID AND r2.eventId="
                    + PerformanceEvent.RICHMEDIA_SHOWN.getId() + ") order by random() limit 1";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {

                int placementColumnIndex = cursor.getColumnIndex("placement");
                int adTypeColumnIndex = cursor.getColumnIndex("adType");
                int udidColumnIndex = cursor.getColumnIndex("UDID");

                String placement = cursor.getString(placementColumnIndex);
                String adType = cursor.getString(adTypeColumnIndex);
                String udid = cursor.getString(udidColumnIndex);

                // Replaces the empty list with that ad's rows, each as [eventId, latency,
                // startTime].
                richMediaList = loadRichMediaEvents(placement, adType, udid);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return richMediaList;
    }

    /**
     * Unlike getTimers, each entry carries startTime rather than finishTime as its third value.
     */
    private List<JSONArray> loadRichMediaEvents(String placement, String adType, String udid) {
        List<JSONArray> richMediaList = new ArrayList<JSONArray>();
        if (database != null) {
            String whereClause = "placement=? AND adType=? AND UDID=? ";
            String[] whereArgs = { placement, adType, udid };
            Cursor cursor = database.query("performance_rich_media", null, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONArray arr = new JSONArray();
                    int eventIndex = cursor.getColumnIndex("eventId");
                    int latencyIndex = cursor.getColumnIndex("latency");
                    int startTimeIndex = cursor.getColumnIndex("startTime");

                    int eventColumn = cursor.getInt(eventIndex);
                    long latencyColumn = cursor.getLong(latencyIndex);
                    long startTimeColumn = cursor.getLong(startTimeIndex);

                    arr.put(Integer.toString(eventColumn));
                    arr.put(Long.toString(latencyColumn));
                    arr.put(Long.toString(startTimeColumn));
                    richMediaList.add(arr);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return richMediaList;
    }

    /**
     * Deletes all rows but leaves the static sessionId cache as it is, so rows written afterward
     * still carry the previous session id.
     */
    public void clearAll() {
        if (database != null) {
            database.delete("performance_counter", null, null);
            database.delete("performance_rich_media", null, null);
            database.delete("performance_timer", null, null);
        }
    }
}
