/*
 * Maps a JSON author object onto five string fields, each defaulting to an empty string when
 * absent or JSON null, and prints them in toString; the no-arg constructor leaves them null.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class Author extends JData {
	
	public String id;
	public String uid;
	public String name;
	public String alt;
	public String avatar;
	
	public Author() {
		super();
	}

	public Author(JSONObject data) {
		super(data);
		id = data.optString("id", "");
		uid = data.optString("uid", "");
		name = data.optString("name", "");
		alt = data.optString("alt", "");
		avatar = data.optString("avatar", "");
	}
	
	@Override
	public String toString() {
		return  "> Author : " + "id=" + id + ", "
				+ "uid=" + uid + ", "
				+ "name=" + name + ", "
				+ "alt=" + alt + ", "
				+ "avatar=" + avatar 
				+ " <";
	}

}
