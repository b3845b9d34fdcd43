/*
 * A page of notifications read from the "notifications" array, plus an extra num counter from
 * "num" that defaults to 0; item wraps one element as a Notification, and toString appends num.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class NotificationList extends JList {
	
	public int num;
	
	public NotificationList() {
		super();
	}

	public NotificationList(JSONObject data) {
		super(data);
		items = data.optJSONArray("notifications");
		num = data.optInt("num", 0);
	}
	
	@Override
	public Notification item(int index) {
		return new Notification(items.optJSONObject(index));
	}
	
	@Override
	public String toString() {
		return "> NotificationList : " + super.toString()
				+ "num=" + num + " <";
	}

}
