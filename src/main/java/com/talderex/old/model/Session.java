/*
 * Stores a logged-in account's tokens in the private "douban_session" preferences file and
 * rebuilds them as immutable Session values. save writes each session twice, under flat keys for
 * the latest login and under keys prefixed with the user id, and marks that id as current. get
 * prefers the current id's prefixed keys and falls back to the flat ones. setCurrentUser switches
 * between saved accounts, and the two clear methods drop either every key or one account plus the
 * flat keys.
 */
package com.talderex.old.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class Session {

	public final long userId;
	public final String userName;
	public final String accessToken;
	public final String refreshToken;
	public final long expiresIn;
	/**
	 * Seconds since the epoch at the moment save ran, not a value taken from the server.
	 */
	public final long create;

	/**
	 * Returns null when neither the current-user marker nor the flat douban_user_id is positive.
	 * With a marker set, a Session is built even if that user's prefixed keys were never saved; it
	 * then holds empty strings and zero times, so isExpired is true.
	 */
	public static Session get(Context context) {

		final SharedPreferences pref = context.getSharedPreferences(
				"douban_session", Context.MODE_PRIVATE);

		long currentUserId = pref.getLong("douban_current_user_id", 0);

		Session s = null;

		// A marker of 42 means reading keys such as "42_access_token"; with no marker, the
		// unprefixed keys from the last save are used.
		if (currentUserId > 0) {

			final long userId = currentUserId;
			if (userId > 0) {
				final String userName = pref.getString(
						getCurrentKey(userId, "douban_user_name"), "");
				final String accessToken = pref.getString(
						getCurrentKey(userId, "access_token"), "");
				final String refreshToken = pref.getString(
						getCurrentKey(userId, "refresh_token"), "");
				final long expiresIn = pref.getLong(
						getCurrentKey(userId, "expires_in"), 0);
				final long create = pref.getLong(getCurrentKey(userId, "create"),
						0);
				s = new Session(userId, userName, accessToken, refreshToken,
						expiresIn, create);
			}
		} else {
			final long userId = pref.getLong("douban_user_id", 0);
			if (userId > 0) {
				final String userName = pref.getString("douban_user_name", "");
				final String accessToken = pref.getString("access_token", "");
				final String refreshToken = pref.getString("refresh_token", "");
				final long expiresIn = pref.getLong("expires_in", 0);
				final long create = pref.getLong("create", 0);
				s = new Session(userId, userName, accessToken, refreshToken,
						expiresIn, create);
			}
		}

		return s;
	}

	/**
	 * Fields missing from jo become 0 or empty strings; a missing user id stores 0, which get then
	 * treats as no session.
	 */
	public static void save(Context context, JSONObject jo) {
		final SharedPreferences pref = context.getSharedPreferences(
				"douban_session", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		final long userId = jo.optLong("douban_user_id", 0);
		final String userName = jo.optString("douban_user_name", "");
		final String accessToken = jo.optString("access_token", "");
		final String refreshToken = jo.optString("refresh_token", "");
		final long expiresIn = jo.optLong("expires_in", 0);
		final long create = System.currentTimeMillis() / 1000L;
		
		// keep the previous user's session under its per-user keys
		final long prev_userId = pref.getLong("douban_user_id", 0);
		// pref still returns the stored values here because the editor's changes apply only at
		// commit. If the previous and new ids match, the later puts for the new user win.
		if (prev_userId > 0){
			editor.putString(getCurrentKey(prev_userId, "douban_user_name"), pref.getString("douban_user_name", ""));
			editor.putString(getCurrentKey(prev_userId, "access_token"), pref.getString("access_token", ""));
			editor.putString(getCurrentKey(prev_userId, "refresh_token"), pref.getString("refresh_token", ""));
			editor.putLong(getCurrentKey(prev_userId, "expires_in"), pref.getLong("expires_in", 0));
			editor.putLong(getCurrentKey(prev_userId, "create"), pref.getLong("create", 0));
		}
		
		editor.putLong("douban_user_id", userId);
		editor.putString("douban_user_name", userName);
		editor.putString("access_token", accessToken);
		editor.putString("refresh_token", refreshToken);
		editor.putLong("expires_in", expiresIn);
		editor.putLong("create", create);

		editor.putString(getCurrentKey(userId, "douban_user_name"), userName);
		editor.putString(getCurrentKey(userId, "access_token"), accessToken);
		editor.putString(getCurrentKey(userId, "refresh_token"), refreshToken);
		editor.putLong(getCurrentKey(userId, "expires_in"), expiresIn);
		editor.putLong(getCurrentKey(userId, "create"), create);
		editor.putLong("douban_current_user_id", userId);
		editor.commit();
	}

	public static void clear(Context context) {
		final SharedPreferences pref = context.getSharedPreferences(
				"douban_session", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		editor.clear().commit();
	}

	/**
	 * Compares whole seconds with a strict less-than: with create 1000 and expiresIn 3600, the
	 * session counts as expired only once the clock passes 4600.
	 */
	public boolean isExpired() {
		return (create + expiresIn) < (System.currentTimeMillis() / 1000L);
	}

	@Override
	public String toString() {
		return "[Session user=" + userId + ", access=" + accessToken
				+ ", refresh=" + refreshToken + "]";
	}

	private Session(long userId, String userName, String accessToken,
			String refreshToken, long expiresIn, long create) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresIn = expiresIn;
		this.create = create;
	}

	/**
	 * For example, 42 and "create" give "42_create"; save, get and the per-user clear all rely on
	 * this same form.
	 */
	private static String getCurrentKey(long user_id, String key) {
		return String.format("%d_%s", user_id, key);
	}

	/**
	 * Only moves the marker; nothing checks that the id has saved keys.
	 */
	public static void setCurrentUser(Context context, long user_id) {
		final SharedPreferences pref = context.getSharedPreferences(
				"douban_session", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putLong("douban_current_user_id", user_id);
		editor.commit();
	}

	/**
	 * Other users' prefixed keys survive. The flat keys are removed whichever user they hold, so
	 * get returns null until save or setCurrentUser sets a marker again.
	 */
	public static void clear(Context context, long user_id) {
		final SharedPreferences pref = context.getSharedPreferences(
				"douban_session", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		editor.remove("douban_current_user_id");
		
		editor.remove(getCurrentKey(user_id, "douban_user_name"));
		editor.remove(getCurrentKey(user_id, "access_token"));
		editor.remove(getCurrentKey(user_id, "refresh_token"));
		editor.remove(getCurrentKey(user_id, "expires_in"));
		editor.remove(getCurrentKey(user_id, "create"));
		
		// Without removing these, get would fall back to the flat keys and revive the session.
		editor.remove("douban_user_id");
		editor.remove("douban_user_name");
		editor.remove("access_token");
		editor.remove("refresh_token");
		editor.remove("expires_in");
		editor.remove("create");
		editor.commit();
	}
}
