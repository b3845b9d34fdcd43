/*
 * Holds one comment parsed from JSON. id, content and created default to empty strings, and author
 * is an Author only when the "author" key holds an object, otherwise null. toString prints the
 * fields with the nested author.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class Comment extends JData {
	
	public String id;
	public String content;
	public String created;
	public Author author;

	public Comment() {
		super();
	}

	public Comment(JSONObject data) {
		super(data);
		id = data.optString("id", "");
		content = data.optString("content", "");
		created = data.optString("created", "");
		JSONObject _author = data.optJSONObject("author");
		author = _author != null ? new Author(_author) : null;
	}
	
	@Override
	public String toString() {
		return "> Comment : " + "id=" + id + ", "
				+ "content=" + content + ", "
				+ "created=" + created + ", "
				+ "Author=[" + (author != null ? author.toString() : "null") + "]" 
				+ " <";
	}
	
}
