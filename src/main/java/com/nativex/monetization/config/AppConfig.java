/*
 * Keeps process-wide application settings (Android context, app, game and bundle ids, UDID, client
 * key, base URL, user agent and two flags) behind static getters and setters. Every accessor goes
 * through the private getInstance, which fetches the single AppConfig held by the ConfigManager
 * singleton and creates and registers one on first use. Because of that, a setter called before
 * any getter still writes to the shared object. The fields are volatile, so a value set on one
 * thread is seen by reads on other threads.
 */
package com.nativex.monetization.config;

import android.content.Context;

import com.nativex.monetization.ads.AdConfig;
import com.nativex.monetization.download.DataHelper;

/*	This class holds the configuration values that govern the application.
 */
public class AppConfig {

	/**
	 * Stays null until setContext is called; PerformanceTracker opens its database only once this
	 * is non-null.
	 */
	private volatile Context context;

	private volatile String appId;
	private volatile String udid;
	private volatile String clientKey;

	private volatile AdConfig adConfig = null;
	private volatile DataHelper dataHelper;
	/**
	 * Both flags start out true and only change through their setters.
	 */
	private volatile boolean debugEnabled = true;
	private volatile boolean analyticsEnabled = true;

	private volatile String baseUrl = null;
	private volatile String userAgent = null;
	private volatile String gameId;
	private volatile String bundleId;

	/**
	 * Private, so the only instances are the ones getInstance creates and hands to ConfigManager.
	 */
	private AppConfig() {
	}

	public static Context getContext() {
		return getInstance().context;
	}

	public static void setContext(Context c) {
		getInstance().context = c;
	}

	public static void setAppId(String appId) {
		getInstance().appId = appId;
	}

	public static void setDebugEnabled(boolean enabled) {
		getInstance().debugEnabled = enabled;
	}

	public static String getAppId() {
		return getInstance().appId;
	}

	public static void setGameId(String gameId) {
		getInstance().gameId = gameId;
	}

	public static void setAnalyticsEnabled(boolean enabled) {
		getInstance().analyticsEnabled = enabled;
	}

	public static String getGameId() {
		return getInstance().gameId;
	}

	public static void setBundleId(String bundleId) {
		getInstance().bundleId = bundleId;
	}

	public static DataHelper getDataHelper() {
		return getInstance().dataHelper;
	}

	public static void setUdid(String udid) {
		getInstance().udid = udid;
	}

	public static void setBaseUrl(String baseUrl) {
		getInstance().baseUrl = baseUrl;
	}

	public static boolean isDebugEnabled() {
		return getInstance().debugEnabled;
	}

	public static void setUserAgent(String userAgent) {
		getInstance().userAgent = userAgent;
	}

	public static boolean isAnalyticsEnabled() {
		return getInstance().analyticsEnabled;
	}

	public static String getUdid() {
		return getInstance().udid;
	}

	public static void setClientKey(String key) {
		getInstance().clientKey = key;
	}

	public static String getBaseUrl() {
		return getInstance().baseUrl;
	}

	public static String getClientKey() {
		return getInstance().clientKey;
	}
	/**
	 * Synchronized on the class, so two threads making their first call together cannot each
	 * create and register a separate AppConfig. The config is stored in ConfigManager, not in a
	 * static field here, so every later call returns that same stored object.
	 */
	private synchronized static AppConfig getInstance() {
		ConfigManager cm = ConfigManager.getInstance();
		AppConfig instance = cm.getConfig();
		if (instance == null) {
			instance = new AppConfig();
			cm.setConfig(instance);
		}
		return instance;
	}
}
