/*
 * Exposes the "users" array of a JSON response as a list; item(i) builds a fresh User from element
 * i on every call.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class UserList extends JList{
	public UserList() {
		super();
	}
	
	public UserList(JSONObject data) {
		super(data);
		items = data.optJSONArray("users");
	}
	
	@Override
	public User item(int i) {
		return new User(items.optJSONObject(i));
	}

	@Override
	public String toString() {
		return "> UserList : " + super.toString() + " <";
	}

}
