/*
 * Group comment parsed from JSON, with its author and an optional quoted comment. User here
 * resolves to the group package's User, not com.talderex.old.model.User. A quoted comment is
 * parsed recursively by this same constructor, so a chain of quotes becomes nested Comment
 * objects; an absent author or quote leaves that field null.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Comment extends JData {
	
	public String id;
	public User author;
	public String text;
	public String time;
	public Comment quote_comment;
	
	public Comment(JSONObject data) {
		super(data);
		
		this.id = this.data.optString("id", "");
		JSONObject jo = this.data.optJSONObject("author");
		this.author = jo != null ? new User(jo) : null;
		this.text= this.data.optString("text", "");
		this.time= this.data.optString("time", "");
		
		jo = this.data.optJSONObject("quote_comment");
		this.quote_comment = jo != null ? new Comment(jo) : null;
		
	}
	
	public Comment() {
		super();
	}


	@Override
	public String toString() {
		return "> Comment" + " : "
				+ "id=" + id + ", "
				+ "User=" + "[" + (author != null ? author.toString() : "null") + "]" + ", "
				+ "text=" + text + ", "
				+ "time=" + time + ", "
				+ "Comment=" + "[" + (quote_comment != null ? quote_comment.toString() : "null") + "]"
				+ " <";
	}

}
