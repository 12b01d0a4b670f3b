/*
 * Wraps one private preferences file that holds the scan status, the definitions version and the
 * time of the last reminder. Every getInstance call builds a new wrapper over the same file. Every
 * write is committed synchronously, so a reader sees the value as soon as the setter returns.
 */
package com.security.antivirus.protection.scan.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

	private static final String PREFS_NAME = "AppPrefs";
	private static final String KEY_STATUS = "status";
	private static final String KEY_VIRUS_DB_VERSION = "virusDBVersion";
	private static final String KEY_LAST_NOTIFICATION = "lastNotificationTime";

	private final SharedPreferences prefs;

	private AppPrefs(Context context) {
		prefs = getPrefs(context);
	}

	public static AppPrefs getInstance(Context context) {
		return new AppPrefs(context);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setStatus(String status) {
		prefs.edit().putString(KEY_STATUS, status).commit();
	}

	public String getStatus() {
		// With nothing stored, the device counts as protected.
		return prefs.getString(KEY_STATUS, "STATUS_OK");
	}

	public static String getVirusDBVersion(Context context) {
		return getPrefs(context).getString(KEY_VIRUS_DB_VERSION, null);
	}

	public static void saveVirusDBVersion(Context context, String version) {
		getPrefs(context).edit().putString(KEY_VIRUS_DB_VERSION, version).commit();
	}

	/** True when no time is stored or the given seconds have passed since it last said true; then stores now. */
	public static boolean isTimeToShowNotification(float seconds, Context context) {
		SharedPreferences prefs = getPrefs(context);
		long now = System.currentTimeMillis();
		// Check and claim in one step: a false result stores nothing, so the interval counts from
		// the last true result. For example, seconds 60 and a time stored 30 s ago give 30000 <
		// 60000, so the result is false.
		if (prefs.contains(KEY_LAST_NOTIFICATION)
				&& now - prefs.getLong(KEY_LAST_NOTIFICATION, 0) < seconds * 1000) {
			return false;
		}
		prefs.edit().putLong(KEY_LAST_NOTIFICATION, now).commit();
		return true;
	}
}
