/*
 * A page of comments whose items come from the "comments" array; item(index) builds a Comment from
 * that element each time.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class CommentList extends JList {
	
	public CommentList() {
		super();
	}

	public CommentList(JSONObject data) {
		super(data);
		items = data.optJSONArray("comments");
	}
	
	@Override
	public Comment item(int index) {
		return new Comment(items.optJSONObject(index));
	}
	
	@Override
	public String toString() {
		return "> CommentList : " + super.toString()
				+ " <";
	}

}
