package com.Sytatro.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

	/**
	 * Removes key from the app's default preferences.
	 */
	public static void remove(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
	}
}
