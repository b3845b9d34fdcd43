/*
 * Wraps the "photos" array; item(i) parses element i into a new Image on every call, so callers
 * that reuse an item should keep the result.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Images extends JList {

	public Images() {
		super();
	}

	public Images(JSONObject data) {
		super(data);
		this.items = data.optJSONArray("photos");
	}

	@Override
	public Image item(int i) {
		return new Image(items.optJSONObject(i));
	}

	@Override
	public String toString() {
		return "> Images : " + super.toString() + " <";
	}

}
