/*
 * Polls per-app network byte counters about once a second on a background thread and adds each
 * app's growth to running totals kept as a JSON array in app preferences. Each entry after index 0
 * holds a package name, a data type, the last counter value seen and a running total, and type 2
 * entries also gain per-day totals up to an end date. The static flags are shared with the thread:
 * stopped ends its loop, and wifiOnly pauses counting for type 0 entries. A start request either
 * launches a new thread or tells the running one to re-record baselines on its next pass.
 */
package com.galdara.boltahai.reciever;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.IBinder;

import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUsageCalculatorService extends Service
{

	public static boolean wifiOnly = false;
	public static volatile boolean stopped = false;
	private CalculatorThread calculatorThread;

	public DataUsageCalculatorService()
	{
	}

	// Returns -1 when the package is not installed
	private long getPackageTrafficBytes(Context context, String packageName)
	{
		long trafficBytes = -1;
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			// Received plus sent bytes for the package's uid, so 3000 received and 500 sent give
			// 3500.
			trafficBytes = TrafficStats.getUidRxBytes(info.uid);
			trafficBytes += TrafficStats.getUidTxBytes(info.uid);
		} catch (PackageManager.NameNotFoundException ex)
		{
		}
		return trafficBytes;
	}

	/**
	 * Adds newData to today's entry in "dateWise", keyed by the date in ddMMyyyy form. This only
	 * runs when "endDate" is not blank and today is not past it (up to 23:59 of that day).
	 */
	private void updateDateWiseUsage(JSONObject obj, long newData) throws JSONException
	{

		Calendar now = Calendar.getInstance(Locale.getDefault());
		Calendar endDate = Calendar.getInstance(Locale.getDefault());
		// The same ddMMyyyy pattern parses endDate and builds the daily key, so the stored end
		// date must use this day-month-year digit form.
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");

		String endDateStr = obj.optString("endDate");
		if (endDateStr.trim().length() > 0)
		{
			try
			{
				// If parsing fails, endDate stays at the current time.
				endDate.setTime(format.parse(endDateStr));
				endDate.set(Calendar.HOUR_OF_DAY, 23);
				endDate.set(Calendar.MINUTE, 59);
			} catch (Exception e)
			{
			}
			// endDate was created after now, so an unparsable end date leaves it at or after now
			// and today's usage is still recorded.
			if (!now.after(endDate))
			{
				JSONObject dateObj = obj.optJSONObject("dateWise");
				if (dateObj == null)
				{
					dateObj = new JSONObject();
				}
				// The key is today's date, so passes on the same day accumulate: a stored 200 plus
				// newData 50 becomes 250.
				String key = format.format(now.getTime());
				if (dateObj.has(key))
				{
					dateObj.put(key, dateObj.getLong(key) + newData);
				} else
				{
					dateObj.put(key, newData);
				}
				// The put is needed when dateWise was absent and a new object was created above.
				obj.put("dateWise", dateObj);
			}
		}
	}

	/**
	 * Reads the saved array, updates each entry from index 1 on against the live counters, and
	 * writes the whole array back. With updateLast true it only records each counter as the new
	 * baseline and adds nothing; the thread passes true on its first pass after a start.
	 */
	public void calculateUsage(Context context, boolean updateLast) throws JSONException
	{
		AppPrefs prefs = new AppPrefs(context);
		JSONArray savedData = new JSONArray(prefs.getSavedData());

		// An array with at most one element asks the service to stop, but the loop and the save
		// below still run on this pass.
		if (savedData.length() <= 1)
		{

			stopSelf();

		}
		for (int i = 1; i < savedData.length(); i++)
		{
			JSONObject tDataObj = savedData.getJSONObject(i);
			// -1 means the package is not installed, and that entry is handled in the else branch
			// at the end.
			long count = getPackageTrafficBytes(context, tDataObj.optString("packageName"));
			if (count != -1)
			{
				int dataType = tDataObj.getInt("dataType");
				long lastData = tDataObj.getLong("last_data_count");
				long total = tDataObj.getLong("data");
				// Type 0 is counted only when wifiOnly is false, but its baseline still moves, so
				// traffic from a wifiOnly period is never added later. Types 1 and 2 are always
				// counted, and type 2 also feeds the date-wise totals.
				if (dataType == 0)
				{
					if (!updateLast && !wifiOnly)
					{
						// A counter below the last value is treated as having restarted from zero,
						// so the whole new count is added: last 5000, now 800 adds 800; last 5000,
						// now 5600 adds 600.
						if (count < lastData)
						{
							tDataObj.put("data", total + count);
						} else if (count > lastData)
						{
							tDataObj.put("data", total + (count - lastData));
						}
					}
					// The baseline moves even when nothing was counted.
					tDataObj.put("last_data_count", count);

				} else if (dataType == 1)
				{
					if (!updateLast)
					{
						if (count < lastData)
						{
							tDataObj.put("data", total + count);
						} else if (count > lastData)
						{
							tDataObj.put("data", total + (count - lastData));
						}
					}
					tDataObj.put("last_data_count", count);

				} else if (dataType == 2)
				{
					if (!updateLast)
					{
						if (count < lastData)
						{

							tDataObj.put("data", total + count);
							updateDateWiseUsage(tDataObj, count);
						} else if (count >= lastData)
						{
							// Unlike types 0 and 1, an equal count also reaches here and adds 0,
							// which still creates today's key with 0 in dateWise.
							tDataObj.put("data", total + (count - lastData));
							updateDateWiseUsage(tDataObj, (count - lastData));

						}
					}
					tDataObj.put("last_data_count", count);
				}
			} else
			{
				// Totals and baseline are left untouched for a package that is not installed.
				tDataObj.put("isApp", 1);
			}
		}
		// The array is written back on every pass, even when no entry changed.
		prefs.setSavedData(savedData.toString());
	}

	@Override public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override public void onCreate()
	{
		super.onCreate();
		// The flag is static, so it is reset here in case an earlier instance or thread left it
		// true.
		stopped = false;
		calculatorThread = new CalculatorThread();
		// The first pass only records baselines, so traffic from before this start is not added.
		calculatorThread.forceUpdate = true;
		calculatorThread.start();
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		stopped = true;
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A thread that has ended, through stopped or because there was no network at its start,
		// is replaced; a live one only gets forceUpdate, so its next pass re-records baselines.
		if (!calculatorThread.isAlive())
		{
			stopped = false;
			calculatorThread = new CalculatorThread();
			calculatorThread.forceUpdate = true;
			calculatorThread.start();
		} else if (calculatorThread != null)
		{
			calculatorThread.forceUpdate = true;
		}
		// START_STICKY asks the system to recreate the service after it has been killed.
		return Service.START_STICKY;
	}

	/**
	 * Runs calculateUsage in a loop about once a second until the shared stopped flag is set, then
	 * stops the service.
	 */
	class CalculatorThread extends Thread
	{
		/**
		 * Set by the service and cleared by the loop after a pass that succeeds. A failing pass
		 * skips both the clear and the sleep, so the next pass starts at once with the flag still
		 * set.
		 */
		boolean forceUpdate;

		@Override public void run()
		{
			// With no network at start the loop never runs and the service stops itself at once.
			if (!DeviceUtils.isNetworkAvailable(DataUsageCalculatorService.this))
			{
				stopped = true;
			}
			while (!stopped)
			{
				try
				{
					calculateUsage(DataUsageCalculatorService.this, forceUpdate);
					forceUpdate = false;
					sleep(1000);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			stopSelf();
		}
	}


}
