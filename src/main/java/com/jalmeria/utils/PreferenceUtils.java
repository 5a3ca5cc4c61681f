/*
 * Wraps one SharedPreferences file, opened in multi-process mode, with typed getters and setters
 * for install reporting, database import, push bookkeeping, last location and theme name. Setters
 * use apply, so the writes finish asynchronously. A theme change can be staged in a static field
 * with saveTempTheme, then saved with commitTheme or dropped with cancelTheme.
 */
package com.jalmeria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceUtils {

	public static final String LOCATION_NOT_SET = "未定";

	private static final String PREF_NAME = "pz.float.preference";
	private static final String PREF_IMPORT_DB = "jalmeria_import_db";
	private static final String PREF_SEND_INSTALL = "jalmeria_send_install";
	private static final String PREF_LAST_PUSH = "jalmeria_last_push";
	private static final String PREF_LAST_LOCATION = "jalmeria_last_location";
	private static final String PREF_THEME_NAME = "jalmeria_theme_name";
	private static final String PREF_LAST_PUSH_TIME = "jalmeria_last_push_time";

	private static String mTempTheme;

	/**
	 * Goes through the application context, so any Context passed in resolves to the same named
	 * preferences file.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
	}

	public static void setSendInstall(Context context, boolean sendInstall) {
		getPreferences(context).edit().putBoolean(PREF_SEND_INSTALL, sendInstall).apply();
	}

	public static boolean getSendInstall(Context context) {
		// Defaults to true, so the install report counts as pending until setSendInstall(context,
		// false) is stored.
		return getPreferences(context).getBoolean(PREF_SEND_INSTALL, true);
	}

	public static void setImportDb(Context context, boolean importDb) {
		getPreferences(context).edit().putBoolean(PREF_IMPORT_DB, importDb).apply();
	}

	public static boolean getImportDb(Context context) {
		// Also defaults to true until it is explicitly set false.
		return getPreferences(context).getBoolean(PREF_IMPORT_DB, true);
	}

	public static void setLastPush(Context context, long lastPush) {
		getPreferences(context).edit().putLong(PREF_LAST_PUSH, lastPush).apply();
	}

	public static long getLastPush(Context context) {
		return getPreferences(context).getLong(PREF_LAST_PUSH, 0);
	}

	public static void setLastLocation(Context context, String lastLocation) {
		getPreferences(context).edit().putString(PREF_LAST_LOCATION, lastLocation).apply();
	}

	public static String getLastLocation(Context context) {
		// Returns LOCATION_NOT_SET when no location has been stored yet.
		return getPreferences(context).getString(PREF_LAST_LOCATION, LOCATION_NOT_SET);
	}

	public static void setThemeName(Context context, String themeName) {
		getPreferences(context).edit().putString(PREF_THEME_NAME, themeName).apply();
	}

	public static String getThemeName(Context context) {
		// Falls back to "bg0.png" when no theme has been saved.
		return getPreferences(context).getString(PREF_THEME_NAME, "bg0.png");
	}

	public static void setLastPushTime(Context context, long lastPushTime) {
		getPreferences(context).edit().putLong(PREF_LAST_PUSH_TIME, lastPushTime).apply();
	}

	public static long getLastPushTime(Context context) {
		return getPreferences(context).getLong(PREF_LAST_PUSH_TIME, 0);
	}

	public static void saveTempTheme(String themeName) {
		mTempTheme = themeName;
	}

	/**
	 * A null or empty staged name is ignored. The staged value is not cleared after committing, so
	 * a later commit writes it again unless cancelTheme runs first.
	 */
	public static void commitTheme(Context context) {
		if (!TextUtils.isEmpty(mTempTheme)) {
			setThemeName(context, mTempTheme);
		}
	}

	public static void cancelTheme() {
		mTempTheme = null;
	}
}
