/*
 * Wraps a "groups" array with total and title; on each call, item(i) parses element i into a
 * Group, which in turn parses its own owner and admins.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Groups extends JList{
	
	public int total;
	public String title;
	
	public Groups() {
		super();
	}
	
	public Groups(JSONObject data) {
		super(data);
		this.items = data.optJSONArray("groups");
		this.total = this.data.optInt("total", 0);
		this.title = this.data.optString("title", "");
	}
	
	@Override
	public Group item(int i) {
		return new Group(items.optJSONObject(i));
	}

	@Override
	public String toString() {
		return "> Groups : " + super.toString() 
				+ "total=" + total + ", "
				+ "title=" + title + " <";
	}
}
