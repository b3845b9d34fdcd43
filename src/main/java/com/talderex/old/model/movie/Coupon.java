/*
 * Parses a coupon from JSON, including its images and the platforms, movies and cinemas it is
 * limited to, each turned into a typed array in the constructor. Unlike most types here, absent
 * text fields become null rather than empty strings. toString returns the raw JSON text of the
 * coupon instead of the parsed fields.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONObject;

public class Coupon extends JData {

	/**
	 * String constants for status values; the constructor does not check status against them.
	 */
	public static final String AVAILABLE = "available";
	public static final String USED = "used";
	public static final String EXPIRED = "expired";
	public static final String NOT_ACTIVATED = "not_activated";
	
	public String id;
	public String title;
	public String value;
	public Images images;
	public String desc;
	public String limitation_desc;
	public String activated_date;
	public String expired_date;
	public boolean is_available;
	public String status;
	public String[] limited_platforms;
	public Movie[] limited_subjects;
	public Cinema[] limited_cinemas;
	
	public Coupon() {}
	
	public Coupon(JSONObject json) {
		super(json);
		
		// id uses the one-argument optString, so a missing id yields an empty string rather than
		// the null used by the fields below.
		id = data.optString("id");
		title = data.optString("title", null);
		value = data.optString("value", null);
		JSONObject temp_images = data.optJSONObject("images");
		images = temp_images != null ? new Images(temp_images) : null;
		desc = data.optString("desc", null);
		limitation_desc = data.optString("limitation_desc",null);
		activated_date = data.optString("activated_date",null);
		expired_date = data.optString("expired_date", null);
		// is_available defaults to true, so a coupon whose JSON omits the flag counts as
		// available.
		is_available = data.optBoolean("is_available", true);
		status = data.optString("status", null);
		JSONArray temp_limited_platforms = data.optJSONArray("limited_platforms");
		if (temp_limited_platforms != null) {
			limited_platforms = new String[temp_limited_platforms.length()];
			for (int i = 0; i < temp_limited_platforms.length(); i++) {
				limited_platforms[i] = temp_limited_platforms.optString(i);
			}
		} else limited_platforms = null;
		
		JSONArray temp_limited_subjects = data.optJSONArray("limited_subjects");
		if (temp_limited_subjects != null) {
			limited_subjects = new Movie[temp_limited_subjects.length()];
			for (int i = 0; i < temp_limited_subjects.length(); i++) {
				limited_subjects[i] = new Movie(temp_limited_subjects.optJSONObject(i));
			}
		} else limited_subjects = null;
		
		JSONArray temp_limited_cinemas = data.optJSONArray("limited_cinemas");
		if (temp_limited_cinemas != null) {
			limited_cinemas = new Cinema[temp_limited_cinemas.length()];
			for (int i = 0; i < temp_limited_cinemas.length(); i++) {
				limited_cinemas[i] = new Cinema(temp_limited_cinemas.optJSONObject(i));
			}
		} else limited_cinemas = null;
	}
	
	@Override
	public String toString() {
		return this.data.toString();
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing Coupon; it reads from the json
	 * argument directly instead of data.
	 */
	public class Images extends JData {
		public String small;
		public String large;
		
		public Images() {}
		
		public Images(JSONObject json) {
			super(json);
			
			small = json.optString("small");
			large = json.optString("large");
		}
		
		@Override
		public String toString() {
			return "> Images : " + "small=" + small + ", " + "large=" + large + " <";
		}
	}
}
