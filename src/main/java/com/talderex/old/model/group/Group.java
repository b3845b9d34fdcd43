/*
 * Group record that is also a list: its entries are the "admins" array, and item(i) parses each
 * one into a group User on demand. The other fields come straight from the JSON, falling back to
 * empty strings, 0 or false when a key is missing. owner is parsed into a User, or left null when
 * absent.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Group extends JList{
	
	public String id;
	public String name;
	public User owner;
	public long member_count;
	public String created;
	public String avatar;
	public String desc;
	public boolean is_member;
	public String join_type;
	
	public long n_topic;
	public String member_role;
	public String domain;
	
	public Group() {
		super();
	}
	
	public Group(JSONObject data) {
		super(data);
		this.items = data.optJSONArray("admins");
		this.id = this.data.optString("id", "");
		this.name = this.data.optString("name", "");
		JSONObject jo = this.data.optJSONObject("owner");
		this.owner = jo != null ? new User(jo) : null;
		this.member_count = this.data.optLong("member_count", 0);
		this.created = this.data.optString("created", "");
		this.avatar = this.data.optString("avatar", "");
		this.desc = this.data.optString("desc", "");	
		this.is_member = this.data.optBoolean("is_member", false);
		this.join_type = this.data.optString("join_type", "");
		this.n_topic = this.data.optLong("n_topic", 0);
		this.member_role = this.data.optString("member_role", "");
		this.domain = this.data.optString("domain", "");
	}
	
	@Override
	public User item(int i) {
		return new User(items.optJSONObject(i));
	}

	@Override
	public String toString() {
		// Nested values are printed inline, so one Group string also contains the owner's full
		// toString.
		return "> Group : " + super.toString()	
				+ "id=" + id + ", "
				+ "name=" + name + ", "
				+ "User=" + "[" + (owner != null ? owner.toString() : "null") + "]" + ", "
				+ "member_count=" + member_count + ", "
				+ "created=" + created + ", "
				+ "avatar=" + avatar + ", "
				+ "desc=" + desc + ", "
				+ "is_member=" + is_member + ", "
				+ "join_type=" + join_type + ", "
				+ "n_topic=" + n_topic + ", "
				+ "member_role=" + member_role + ", "
				+ "domain=" + domain
				+ " <";
	}
}
