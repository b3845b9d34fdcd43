/*
 * Holds one comment's content, rating and user name read from JSON, each empty when its key is
 * missing; MovieComments builds one per item call.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class MovieComment extends JData {
	public String content;
	public String rating;
	public String user_name;
	
	public MovieComment(){}
	
	public MovieComment(JSONObject json) {
		super(json);
		content = data.optString("content", "");
		rating = data.optString("rating", "");
		user_name = data.optString("user_name", "");		
	}
	
	@Override
	public String toString() {
		return "> MovieComment : content=" + content + ", "
				+ "rating=" + rating + ", "
				+ "user_name=" + user_name + " <";
	}
}
