/*
 * Reads and writes string values in one private preferences file named gameplus; writes use
 * commit, so they block the calling thread until saved.
 */
package com.nornetia.gameplus.util;

import android.content.Context;

public class SharedPreferencesUtil {

	private static final String PREFS = "gameplus";

	public static String getSharedPreferencesValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setSharedPreferencesValue(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void setSharedPreferences(Context context, String key, String value) {
		// Same effect as setSharedPreferencesValue under a second name.
		setSharedPreferencesValue(context, key, value);
	}
}
