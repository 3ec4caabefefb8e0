// Stand-in for NativeX's MonetizationManager (obfuscated): createSession, fetchAd and showReadyAd.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nativex.monetization.config.AdLauncher;
import com.nativex.monetization.f.a_2;
import com.nativex.monetization.f.d;
import com.nativex.monetization.g.h;
import com.nativex.monetization.g.j;

import java.util.EnumSet;
import java.util.Set;

public class b_2 {

	private static boolean sessionCreated;
	private static final Set<d> fetched = EnumSet.noneOf(d.class);

	/**
	 * createSession: succeeds when an app id is given, fails otherwise. The result reaches the
	 * listener later on the main thread.
	 */
	public static void a(Context context, String appId, String userId, final h listener) {
		final boolean success = !TextUtils.isEmpty(appId);
		sessionCreated = success;
		post(new Runnable() {
			@Override
			public void run() {
				listener.a(success, false, success ? null : "No app id");
			}
		});
	}

	/**
	 * fetchAd: with a session the placement's ad is held ready and FETCHED is reported; without
	 * one ERROR is. The event reaches the listener later on the main thread.
	 */
	public static void b(Activity activity, d placement, j listener) {
		if (sessionCreated) {
			fetched.add(placement);
			report(listener, a_2.FETCHED, null);
		} else {
			report(listener, a_2.ERROR, "No session");
		}
	}

	/**
	 * showReadyAd: opens the stand-in ad screen for a fetched placement and uses the fetch up;
	 * reports NO_AD when nothing was fetched for it.
	 */
	public static void a(Activity activity, d placement, j listener) {
		if (fetched.remove(placement)) {
			AdLauncher.startInterstitial(activity, placement.name(), true);
		} else {
			report(listener, a_2.NO_AD, null);
		}
	}

	private static void report(final j listener, final a_2 event, final String message) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.a(event, null, message);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
