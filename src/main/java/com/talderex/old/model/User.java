/*
 * Flat account profile read from a JSON object. Each string field takes the value of the key with
 * the same name, or an empty string when that key is missing. The no-argument constructor leaves
 * every field null.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class User extends JData {
	
	public String id;
	public String uid;
	public String name;
	public String alt;
	
	/**
	 * 头像URi
	 */
	public String avatar;
	public String loc;
	public String status;
	public String created;
	public String desc;
	public String signature;
	
	/**
	 * optString turns a numeric value into its text, so an id sent as a number still arrives here
	 * as a string.
	 */
	public User(JSONObject data) {
		super(data);
		this.id = this.data.optString("id", "");
		this.uid = this.data.optString("uid", "");
		this.name = this.data.optString("name", "");
		this.alt = this.data.optString("alt", "");
		this.avatar = this.data.optString("avatar", "");
		this.loc = this.data.optString("loc", "");
		this.status = this.data.optString("status", "");
		this.created = this.data.optString("created", "");
		this.desc = this.data.optString("desc", "");
		this.signature = this.data.optString("signature", "");
		
	}
	
	public User() {
		super();
	}

	@Override
	public String toString() {
		String str = "> User : id=" + id + ", uid=" + uid + ", name=" + name
				+ ", alt=" + alt + ", avatar=" + avatar + ", loc=" + loc
				+ ", status=" + status + ", created=" + created + ", desc="
				+ desc + ", signature=" + signature;
		str += " <";
		return str;
	}
}
