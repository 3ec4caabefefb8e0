/*
 * Gathers device and install details for an install tracker and keeps its state in one private
 * preferences file: an API key, a session id stored as "SID" that defaults to "0", and a try
 * counter. startTracking stores the SID and then starts TrackingSendService. buildQueryString and
 * buildSidParams read those same preferences back to form request parameters. The foreground check
 * uses running-process importance on Lollipop and later and the top running task on older
 * releases.
 */
package com.talmedex;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.conn.util.InetAddressUtils;

public class TalmeDexHelper {

	/**
	 * Returns an empty string until setApiKey has stored a key.
	 */
	public static String getApiKey(Context context) {
		return context.getSharedPreferences("admobi_install_tracker_preferences",
				Context.MODE_PRIVATE).getString("admobi_install_tracker_api_key", "");
	}

	/**
	 * Walks every interface and address and returns the first non-loopback address of the
	 * requested family, upper-cased. IPv6 results lose their zone suffix, e.g. "FE80::1%WLAN0"
	 * becomes "FE80::1". Any exception, or no match, gives an empty string.
	 */
	private static String getLocalIpAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections
						.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6
																// zone suffix
								return delim < 0 ? sAddr.toUpperCase() : sAddr
										.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		} // eat exceptions
		return "";
	}

	/**
	 * commit writes synchronously, so getApiKey sees the new key as soon as this returns.
	 */
	public static final void setApiKey(Context context, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"admobi_install_tracker_preferences", Context.MODE_PRIVATE).edit();
		editor.putString("admobi_install_tracker_api_key", key);
		editor.commit();
	}

	@SuppressWarnings("deprecation")
	static String[] getTopPackageName(ActivityManager activityManager) {
		// Wraps the top task's package in a one-element array so isAppInForeground can scan it the
		// same way as getForegroundPackages' result.
		return new String[] { activityManager.getRunningTasks(1).get(0).topActivity
				.getPackageName() };
	}

	/**
	 * The count is 0 while nothing has been stored.
	 */
	public static final int getTryCount(Context context) {
		return (context.getSharedPreferences(
				"admobi_install_tracker_preferences", Context.MODE_PRIVATE).getInt(
				"admobi_install_tracker_try_count", 0));
	}

	public static void setSid(Context context, String sid) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"admobi_install_tracker_preferences", Context.MODE_PRIVATE).edit();
		editor.putString("SID", sid);
		editor.commit();
	}

	/**
	 * "0" stands for no SID; buildSidParams checks for exactly this value.
	 */
	public static String getSid(Context context) {
		return context.getSharedPreferences("admobi_install_tracker_preferences",
				Context.MODE_PRIVATE).getString("SID", "0");
	}

	/**
	 * One package can appear in several foreground processes, so the set keeps each name once.
	 */
	static String[] getForegroundPackages(ActivityManager activityManager) {
		// We use set to avoid dups
		final Set<String> foregroundPackages = new HashSet<String>();
		for (ActivityManager.RunningAppProcessInfo processInfo : activityManager
				.getRunningAppProcesses()) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				foregroundPackages.addAll(Arrays.asList(processInfo.pkgList));
			}
		}
		return foregroundPackages.toArray(new String[foregroundPackages.size()]);
	}

	/**
	 * Stores the current count plus one, e.g. a stored 2 becomes 3, and the first call stores 1.
	 */
	public static final void incrementTryCount(Context context) {
		int tcount = getTryCount(context);
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"admobi_install_tracker_preferences", Context.MODE_PRIVATE).edit();
		editor.putInt("admobi_install_tracker_try_count", tcount + 1);
		editor.commit();
	}

	/**
	 * The SID is committed before the service starts, so getSid returns it from then on.
	 */
	public static final void startTracking(Context context, String sid) {
		setSid(context, sid);
		Logger.log("TalmeDex", "start tracking service");
		Intent service = new Intent(context, TrackingSendService.class);
		service.putExtra(TrackingExtras.SERVICE_MODE, TrackingExtras.ServiceMode.DEFAULT);
		context.startService(service);
	}

	public static final String buildQueryString(Context context) {

		StringBuilder query = new StringBuilder();
		// Each parameter begins with "&", so the result is meant to follow existing parameters.
		// Values are appended without URL-encoding.
		query.append("&ip=").append(getLocalIpAddress(true))
				.append("&tab=").append(isTablet(context))
				.append("&did=").append(getAndroidId(context))
				.append("&vos=").append(Build.VERSION.RELEASE)
				.append("&appkey=").append(getApiKey(context))
				.append("&sid=").append(getSid(context))
				.append("&model=").append(Build.MODEL)
				.append("&androidadvertisingid=").append(getAdvertisingId(context));
		return query.toString();
	}
	
	/**
	 * Falls back to "0" when the lookup fails or returns an empty id. getAdvertisingIdInfo blocks
	 * and must be called off the main thread.
	 */
	public static String getAdvertisingId(Context context) {
		AdvertisingIdClient.Info info = null;
		try {
			info = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (com.google.android.gms.common.e e) {
		} catch (com.google.android.gms.common.d e) {

		} catch (IOException e) {
			e.printStackTrace();
		}
		String id = "0";
		if (info != null) {
			id = info.getId();
			info.isLimitAdTrackingEnabled();
			if (TextUtils.isEmpty(id)) {
				id = "0";
			}
		}
		return id;
	}

	/**
	 * Returns null rather than an empty builder when no SID is stored, so callers must check for
	 * null. Otherwise the result looks like "appkey=K&sid=S", with no leading "&".
	 */
	public static final StringBuilder buildSidParams(Context context) {
		StringBuilder query = null;
		String sid = getSid(context);
		if (!"0".equals(sid)) {
			query = new StringBuilder();
			query.append("appkey=").append(getApiKey(context)).append("&sid=")
					.append(sid);
		}
		return query;
	}

	/**
	 * Check whether the package is a foreground activity at the moment (process
	 * importance is IMPORTANCE_FOREGROUND) (Current implementation does not
	 * support background services)
	 */
	public static boolean isAppInForeground(Context context) {
		boolean isRunning = false;
		String[] foregroundPackages;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// From Lollipop on, getRunningTasks no longer reports other apps' tasks, so process
		// importance is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			foregroundPackages = getForegroundPackages(activityManager);
		} else {
			if (hasGetTasksPermission(context)) {
				foregroundPackages = getTopPackageName(activityManager);
			} else {
				// On older releases without GET_TASKS, the app is always reported as being in the
				// foreground.
				return true;
			}
		}
		if (foregroundPackages != null) {
			for (String packageName : foregroundPackages) {
				if (packageName.equalsIgnoreCase(context.getPackageName())) {
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}

	public static boolean hasGetTasksPermission(Context context) {
		return (PackageManager.PERMISSION_GRANTED == context
				.checkCallingOrSelfPermission(Manifest.permission.GET_TASKS));
	}

	private static final String getAndroidId(Context context) {
		return android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns "1" only for a large-or-bigger screen layout that is also at least 600 dp wide. For
	 * example, 1200 px at density 2.0 is 600 dp and counts. A null context gives "0".
	 */
	private static String isTablet(Context context) {

		if (context == null) {
			return "0";
		}

		// large or xlarge screen layout
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float widthInDp = metrics.widthPixels / metrics.density;
		boolean isGridSizeDeviceScreenSize = (large && widthInDp >= 600);
		return isGridSizeDeviceScreenSize ? "1"
				: "0";
	}

}
