/*
 * Reads one page of albums: the raw array comes from the "albums" key, an optional "user" object
 * becomes a User, and item wraps one array element as a new Album per call.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class AlbumList extends JList {

	public User user;
	
	public AlbumList() {
		super();
	}

	public AlbumList(JSONObject data) {
		super(data);
		items = data.optJSONArray("albums");
		JSONObject _user = data.optJSONObject("user");
		user = _user != null ? new User(_user) : null;
	}
	
	@Override
	public Album item(int index) {
		return new Album(items.optJSONObject(index));
	}
	
	@Override
	public String toString() {
		return "> AlbumList : " + super.toString()
				+ "User=[" + (user != null ? user.toString() : "null") + "]" 
				+ " <";
	}

}
