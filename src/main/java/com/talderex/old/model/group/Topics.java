/*
 * Wraps a "topics" array with total and title; on each call, item(i) parses element i into a new
 * Topic, including its author and group.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Topics extends JList {
	
	public int total;
	public String title;
	
	public Topics() {
		super();
	}

	public Topics(JSONObject data) {
		super(data);
		
		this.items = data.optJSONArray("topics");
		this.total = this.data.optInt("total", 0);
		this.title = this.data.optString("title", "");
	}
	
	@Override
	public Topic item(int i) {
		return new Topic(items.optJSONObject(i));
	}

	@Override
	public String toString() {
		return "> Topics : " + super.toString() +
				"total=" + total + ", "
				+ "title=" + title + " <";
	}
}
