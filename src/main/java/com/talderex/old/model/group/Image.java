/*
 * Photo record whose eight string fields are copied from JSON keys of the same names, with an
 * empty string for each missing key. optString turns a numeric id or seq_id into text, so numbers
 * and strings in the response both end up as strings. The no-argument constructor leaves all
 * fields null.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Image extends JData {
	
	public String large;
	public String small;
	public String medium;
	public String location;
	public String alt;
	public String id;
	public String seq_id;
	public String title;
	
	public Image(JSONObject data) {
		super(data);
		
		this.large = this.data.optString("large", "");
		this.small = this.data.optString("small", "");
		this.medium = this.data.optString("medium", "");
		this.location= this.data.optString("location", "");
		this.alt= this.data.optString("alt", "");
		this.id = this.data.optString("id", "");	
		this.seq_id = this.data.optString("seq_id", "");
		this.title = this.data.optString("title", "");
	}
	
	public Image() {
		super();
	}

	@Override
	public String toString() {
		String str = "> Image : large=" + large + ", small=" + small
				+ ", medium=" + medium + ", location=" + location + ", alt="
				+ alt + ", id=" + id + ", seq_id=" + seq_id + ", title="
				+ title;
		str += " <";
		return str;
	}
}
