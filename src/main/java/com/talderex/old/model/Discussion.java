/*
 * Parses one discussion JSON object into string fields that default to empty, a comments_count
 * that defaults to 0, and an optional Author. The raw object stays in data, and toString prints
 * every parsed field with the nested author or the word null.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class Discussion extends JData {
	
	public String id;
	public String alt;
	public String title;
	public String content;
	public String created;
	public String updated;
	public int comments_count;
	public Author author;

	public Discussion() {
		super();
	}

	public Discussion(JSONObject data) {
		super(data);
		id = data.optString("id", "");
		alt = data.optString("alt", "");
		title = data.optString("title", "");
		content = data.optString("content", "");
		created = data.optString("created", "");
		updated = data.optString("updated", "");
		// A non-numeric string value here also yields 0.
		comments_count = data.optInt("comments_count", 0);
		JSONObject _author = data.optJSONObject("author");
		author = _author != null ? new Author(_author) : null;
	}
	
	@Override
	public String toString() {
		return "> Discussion : " + "id=" + id + ", "
				+ "alt=" + alt + ", "
				+ "title=" + title + ", "
				+ "content=" + content + ", "
				+ "created=" + created + ", "
				+ "updated=" + updated + ", "
				+ "comments_count=" + comments_count + ", "
				+ "Author=[" + (author != null ? author.toString() : "null") + "]" 
				+ " <";
	}
	
}
