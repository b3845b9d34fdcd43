/*
 * Wraps one mail JSON object; flush, called once by the parsing constructor, copies its fields
 * out. status falls back to STATUS_UNREAD, and the other strings fall back to null.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class Doumail extends JData {
	
	public static final String STATUS_READ = "R";
	public static final String STATUS_UNREAD = "U";
	
	public String id;
	public String status;
	public String title;
	public String published;
	public String content;
	public User sender;
	public User receiver;
	
	public Doumail() {
		super();
	}

	public Doumail(JSONObject data) {
		super(data);
		flush();
	}
	
	public void flush() {
		id = data.optString("id", null);
		status = data.optString("status", STATUS_UNREAD);
		title = data.optString("title", null);
		published = data.optString("published", null);
		content = data.optString("content", null);
		// isNull is true for a missing key as well as for JSON null, and an absent sender leaves
		// any earlier value in place.
		if (!data.isNull("sender")) {
			sender = new User(data.optJSONObject("sender"));
		}
		if (!data.isNull("receiver")) {
			receiver = new User(data.optJSONObject("receiver"));
		}
	}
	
	@Override
	public String toString() {
		return data == null ? "Null" : data.toString();
	}
	
}
