/*
 * Keeps, in static fields, the context from the latest constructor call, and reads and writes the
 * "settings" preferences through it. getSettings builds a fresh Settings snapshot and uses a
 * default for each missing key. updateSetting writes a single value. A ContextWrap must be
 * constructed before any static method is used, since each one reads the stored context.
 */
package com.sysatix.hremote.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the application context for code that has none, and the user's settings, stored in the
 * "settings" preferences.
 */
public class ContextWrap {
	private static Context context;

	public ContextWrap(Context context) {
		// Each new instance replaces the shared context for all callers.
		ContextWrap.context = context;
	}

	public static Context getApplicationContext() {
		return context;
	}

	private static SharedPreferences preferences() {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static Settings getSettings() {
		SharedPreferences sp = preferences();
		Settings settings = new Settings();
		settings.screenPORTRAIT = sp.getInt("screenPORTRAIT", 1);
		settings.vibrator_on = sp.getBoolean("vibrator_on", true);
		settings.auto_updateLib = sp.getBoolean("auto_updateLib", false);
		settings.remoteSingleType = sp.getInt("remoteSingleType", 0);
		settings.rotationstatus = sp.getInt("rotationstatus", 1);
		settings.flushLastModified = sp.getLong("flushLastModified", 0);
		settings.nowversion = sp.getString("versionname", "");
		settings.versionlib = sp.getString("versionlib", "");
		settings.audioswitch = sp.getBoolean("audioswitch", true);
		return settings;
	}

	/** value is a Boolean, Integer, Long or String, stored under key. */
	public static void updateSetting(String key, Object value) {
		SharedPreferences.Editor editor = preferences().edit();
		// Any other type goes through the String cast, which throws ClassCastException for a
		// Float, for example.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes to disk before returning, unlike apply.
		editor.commit();
	}
}
