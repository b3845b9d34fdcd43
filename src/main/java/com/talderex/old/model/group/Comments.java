/*
 * Wraps the "comments" array plus a total count that is 0 when absent; item(i) parses element i
 * into a new Comment each time.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Comments extends JList {

	public long total;

	public Comments() {
		super();
	}
	
	public Comments(JSONObject data) {
		super(data);
		this.items = data.optJSONArray("comments");
		this.total = this.data.optLong("total", 0);
	}

	@Override
	public Comment item(int i) {
		return new Comment(items.optJSONObject(i));
	}

	@Override
	public String toString() {
		return "> Comments" + " : " + super.toString() + "total=" + total
				+ " <";
	}
}
