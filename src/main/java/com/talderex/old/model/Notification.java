/*
 * Parses one notification JSON object into ten string fields that default to empty and a count
 * that defaults to 0, keeping the raw object in data. toString prints the fields in the same order
 * the constructor reads them.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class Notification extends JData {
	
	public String id;
	public String type;
	public String target_id;
	public String target_type;
	public String target_title;
	public String target_icon;
	public String container_id;
	public String container_title;
	public String cate;
	public String time;
	public int count;
	
	/**
	 * Leaves all string fields null and count 0, with data an empty JSONObject.
	 */
	public Notification() {
		super();
	}

	public Notification(JSONObject data) {
		super(data);
		// A key holding JSON null also yields the empty default, not the text null.
		id = data.optString("id", "");
		cate = data.optString("cate", "");
		type = data.optString("type", "");
		target_id = data.optString("target_id", "");
		target_title = data.optString("target_title", "");
		target_type = data.optString("target_type", "");
		target_icon = data.optString("target_icon", "");
		container_id = data.optString("container_id", "");
		container_title = data.optString("container_title", "");
		time = data.optString("time", "");
		count = data.optInt("count", 0);
	}
	
	@Override
	public String toString() {
		return "> Notification : "
				+ "id=" + id + ", "
				+ "cate=" + cate + ", "
				+ "type=" + type + ", "
				+ "target_id=" + target_id + ", "
				+ "target_title=" + target_title + ", "
				+ "target_type=" + target_type + ", "
				+ "target_icon=" + target_icon + ", "
				+ "container_id=" + container_id + ", "
				+ "container_title=" + container_title + ", "
				+ "time=" + time + ", "
				+ "count=" + count 
				+ " <";
	}
	
}
