/*
 * Stores long values in one app-private preferences file; putLong uses commit, which writes
 * synchronously on the calling thread, so the value is saved when it returns.
 */
package com.talderex.ad.utils;

import android.content.Context;

public class SharedPrefenrencesUtils {

	private static final String SP_NAME = "douban_ad";

	public static long getLong(Context context, String key, long defValue) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}
}
