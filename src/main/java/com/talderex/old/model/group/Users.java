/*
 * Wraps the "members" array with total and title; item(i) parses element i into a new group User
 * each time it is called.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Users extends JList {
	
	public int total;
	public String title;
	
	public Users() {
		super();
	}
	
	public Users(JSONObject data) {
		super(data);
		
		this.items = data.optJSONArray("members");
		this.total= this.data.optInt("total", 0);
		this.title = this.data.optString("title", "");
	}
	
	@Override
	public User item(int i) {
		return new User(items.optJSONObject(i));
	}
	
	@Override
	public String toString() {
		return "> Users : " + super.toString() + 
				"total=" + total + ", "
				+ "title=" + title + " <";
	}
}
