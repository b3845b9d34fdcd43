/*
 * Wraps the "notifications" array along with int total and count fields, both 0 when absent;
 * item(i) builds a new Notification from element i each time it is called.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Notifications extends JList {
	
	public int total;
	public int count;
	
	public Notifications() {
		super();
	}
	
	public Notifications(JSONObject data) {
		super(data);
		this.items = data.optJSONArray("notifications");
		this.total = this.data.optInt("total", 0);
		this.count = this.data.optInt("count", 0);
	}
	@Override
	public Notification item(int i) {
		return new Notification(items.optJSONObject(i));
	}

	@Override
	public String toString() {
		return "> Notifications : " + super.toString() 
				+ "total=" + total + ", "
				+ "count=" + count + " <";
	}
}
