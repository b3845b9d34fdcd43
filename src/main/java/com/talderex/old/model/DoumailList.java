/*
 * A page of mails: items come from the "mails" array and item(index) wraps one element as a
 * Doumail; toString wraps JList's counters in braces.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class DoumailList extends JList {
	
	public DoumailList() {
	}

	public DoumailList(JSONObject data) {
		super(data);
		items = data.optJSONArray("mails");
		count = data.optInt("count", 0);
		start = data.optInt("start", 0);
	}
	
	@Override
	public Doumail item(int index) {
		return new Doumail(items.optJSONObject(index));
	}
	
	@Override
	public String toString() {
		return "DoumailList:{" + super.toString() + "}";
	}
}
