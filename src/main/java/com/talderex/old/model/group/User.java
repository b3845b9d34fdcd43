/*
 * Lighter user record for the group API, separate from com.talderex.old.model.User: it has a
 * location-name field but no status, description or signature. Every field is a string that is
 * empty when its key is missing, and null after the no-argument constructor.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class User extends JData {
	
	public String id;
	public String uid;
	public String name;
	public String alt;
	public String avatar;
	
	public String created;
	public String loc_name;
	
	public User() {
		super();
	}
	
	public User(JSONObject data) {
		super(data);		
		this.id = this.data.optString("id", "");
		this.uid= this.data.optString("uid", "");
		this.name = this.data.optString("name", "");
		this.alt = this.data.optString("alt", "");
		this.avatar = this.data.optString("avatar", "");
		this.created = this.data.optString("created", "");
		this.loc_name = this.data.optString("loc_name", "");
	}
	
	@Override
	public String toString() {
		return "> User : "
				+ "id=" + id + ", "
				+ "uid=" + uid + ", "
				+ "name=" + name + ", "
				+ "alt=" + alt + ", "
				+ "avatar=" + avatar + ", "
				+ "created=" + created + ", "
				+ "loc_name=" + loc_name + " <";
	}
}
