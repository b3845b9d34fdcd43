/*
 * Static helpers that merge JSON arrays of objects, adding an object only when no element already
 * in the target has the same "id" string.
 */
package com.talderex.old.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JUtil {

	public static boolean hasId(JSONObject j) {
		try {
			String id = j.getString("id");
			return id == null ? false : true;
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean findJSON(JSONArray in, JSONObject j) throws JSONException {
		String id = j.getString("id");
		for (int i = 0; i < in.length(); i++) {
			if (id.equals(in.getJSONObject(i).getString("id")))
				return true;
		}
		return false;
	}

	public static void append(JSONArray to, JSONObject j) {
		try {
			if (!findJSON(to, j)) {
				to.put(j);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: to holds ids a, b and from holds b, c, so to ends as a, b, c; a JSONException stops
	 * the loop, and objects added before it stay.
	 */
	public static void append(JSONArray to, JSONArray from) {
		try {
			for (int i = 0; i < from.length(); i++) {
				JSONObject j = from.getJSONObject(i);
				if (!findJSON(to, j))
					to.put(j);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
