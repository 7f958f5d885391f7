/*
 * Reads and writes single typed values in one private SharedPreferences file, reopening it through
 * getStore on every call instead of holding a handle. Getters fall back to the caller's default on
 * any exception, such as a key saved with a different type, while setters commit each value on its
 * own.
 */
package com.zendezo.slideit.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store for the app's state values ("zendezo.slideit_*", "lastnotification",
 * "lastupdatecheck"), kept apart from the user settings in "prefslideit" so that restoring the
 * settings does not touch them.
 */
public class PreferenceStore {
	/**
	 * Every getter and setter goes through this file name, so values saved under another name are
	 * never seen.
	 */
	private static final String STORE_NAME = "zendezo.slideit";

	private SharedPreferences getStore(Context context) {
		return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(Context context, String key, String defValue) {
		// A value saved under this key with another type makes getString throw ClassCastException,
		// which the catch turns into defValue.
		try {
			return getStore(context).getString(key, defValue);
		} catch (Exception e) {
			return defValue;
		}
	}

	public boolean getBoolean(Context context, String key, boolean defValue) {
		try {
			return getStore(context).getBoolean(key, defValue);
		} catch (Exception e) {
			return defValue;
		}
	}

	public int getInt(Context context, String key, int defValue) {
		try {
			return getStore(context).getInt(key, defValue);
		} catch (Exception e) {
			return defValue;
		}
	}

	public long getLong(Context context, String key, long defValue) {
		try {
			return getStore(context).getLong(key, defValue);
		} catch (Exception e) {
			return defValue;
		}
	}

	public void putString(Context context, String key, String value) {
		// commit() blocks until the value is written to disk.
		getStore(context).edit().putString(key, value).commit();
	}

	public void putBoolean(Context context, String key, boolean value) {
		getStore(context).edit().putBoolean(key, value).commit();
	}

	public void putInt(Context context, String key, int value) {
		getStore(context).edit().putInt(key, value).commit();
	}

	public void putLong(Context context, String key, long value) {
		getStore(context).edit().putLong(key, value).commit();
	}
}
