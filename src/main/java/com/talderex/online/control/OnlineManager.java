/*
 * Records which online ids the user has joined as boolean flags in the private "online"
 * preferences. quit removes the key, isJoined defaults to false for unknown ids, and clear drops
 * every entry.
 */
package com.talderex.online.control;

import android.content.Context;
import android.content.SharedPreferences;

public class OnlineManager {
	private Context context;
	private SharedPreferences pref;

	public OnlineManager(Context ctx) {
		context = ctx;
		pref = context.getSharedPreferences("online", Context.MODE_PRIVATE);
	}

	public void join(String online_id) {
		pref.edit().putBoolean(online_id, true).commit();
	}

	public void quit(String online_id) {
		pref.edit().remove(online_id).commit();
	}

	public boolean isJoined(String online_id) {
		return pref.getBoolean(online_id, false);
	}

	public void clear() {
		pref.edit().clear().commit();
	}
}
