/*
 * Pages through discussions: items is the "discussions" array, or null when that key is missing,
 * and item wraps one element as a Discussion.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class DiscussionList extends JList {
	
	public DiscussionList() {
		super();
	}

	public DiscussionList(JSONObject data) {
		super(data);
		items = data.optJSONArray("discussions");
	}
	
	@Override
	public Discussion item(int index) {
		return new Discussion(items.optJSONObject(index));
	}
	
	@Override
	public String toString() {
		return "> DiscussionList : " + super.toString()
				+ " <";
	}

}
