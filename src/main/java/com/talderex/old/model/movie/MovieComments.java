/*
 * Wraps a JSON array of comments without copying it, and item(position) builds a new MovieComment
 * from that element on each call.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONArray;

public class MovieComments extends JList {

	public MovieComments() {
		super();
	}
	
	public MovieComments(JSONArray json) {
		this.items = json;
	}
	
	@Override
	public MovieComment item (int position) {
		return new MovieComment (items.optJSONObject(position));	
	}
	
	@Override
	public String toString() {
		return "> MovieComments : " + super.toString() + " <";
	}
}
