/*
 * Reads and writes string values in a private preferences file; write uses commit, which blocks
 * until the value is stored, and ignores its result.
 */
package com.alnonia.videotracker.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences of the given name.
 */
public class AppPreferences {
	private SharedPreferences _preferences;

	public AppPreferences(String name, Context context) {
		_preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String read(String key, String defValue) {
		return _preferences.getString(key, defValue);
	}

	public void write(String key, String value) {
		_preferences.edit().putString(key, value).commit();
	}
}
