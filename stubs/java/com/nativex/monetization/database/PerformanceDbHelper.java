// Stand-in for NativeX's PerformanceDbHelper: the local database PerformanceTracker writes to.
package com.nativex.monetization.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the three tables with the columns PerformanceTracker reads and writes.
 */
public class PerformanceDbHelper extends SQLiteOpenHelper {

	public PerformanceDbHelper(Context context) {
		super(context, "nativex_performance.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE performance_timer (eventId INTEGER, sessionId TEXT, startTime INTEGER, "
				+ "latency INTEGER, finishTime INTEGER)");
		db.execSQL("CREATE TABLE performance_counter (eventId INTEGER, sessionId TEXT, count INTEGER)");
		db.execSQL("CREATE TABLE performance_rich_media (eventId INTEGER, sessionId TEXT, placement TEXT, "
				+ "adType TEXT, UDID TEXT, startTime INTEGER, finishTime INTEGER, latency INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
