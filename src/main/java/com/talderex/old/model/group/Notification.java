/*
 * Notification entry combining an id, the related Topic and Comment, and an int start value. The
 * nested objects are parsed through the Topic and Comment constructors and stay null when missing;
 * start defaults to 0.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Notification extends JData{
	
	public String id;
	public Topic topic;
	public Comment comment;
	public int start;
	
	public Notification() {
		super();
	}	
	
	public Notification(JSONObject data) {
		super(data);
		
		this.id = this.data.optString("id", "");		
		JSONObject jo = this.data.optJSONObject("topic");
		this.topic = jo != null ? new Topic(jo) : null;
		jo = this.data.optJSONObject("comment");
		this.comment = jo != null ? new Comment(jo) : null;
		this.start = this.data.optInt("start", 0);
	}	
	
	
	@Override
	public String toString() {
		return "> Notification : "
				+ "id=" + id + ", "
				+ "Topic=" + "[" + (topic != null ? topic.toString() : "null") + "]" + ", "
				+ "Comment=" + "[" + (comment != null ? comment.toString() : "null") + "]" + ", "
				+ "start=" + start + " <";
	}
}
