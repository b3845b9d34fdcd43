/*
 * A page of online events: items come from the "onlines" array, an optional "user" object becomes
 * a User, and item builds an Online from one element per call.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class OnlineList extends JList {

	public User user;
	
	public OnlineList() {
		super();
	}

	public OnlineList(JSONObject data) {
		super(data);
		items = data.optJSONArray("onlines");
		JSONObject _user = data.optJSONObject("user");
		user = _user != null ? new User(_user) : null;
	}
	
	@Override
	public Online item(int index) {
		return new Online(items.optJSONObject(index));
	}
	
	@Override
	public String toString() {
		return "> OnlineList : " + super.toString()
				+ "User=[" + (user != null ? user.toString() : "null") + "]" 
				+ " <";
	}

}
