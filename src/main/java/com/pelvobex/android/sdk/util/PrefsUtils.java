/*
 * Thin wrapper over one named SharedPreferences file opened from the AppContext context. Each put
 * commits synchronously, and reads fall back to an empty string, to 0, or to a default the caller
 * gives.
 */
package com.pelvobex.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的读写
 */
public class PrefsUtils {
	private final SharedPreferences prefs;

	private PrefsUtils(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static PrefsUtils getPrefs(String name) {
		// Returns a new wrapper on each call, opened in private mode; it fails if AppContext has
		// no context yet.
		return new PrefsUtils(AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public static PrefsUtils getDefault() {
		return getPrefs("pelvobex_pfrfile_default");
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0L);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
