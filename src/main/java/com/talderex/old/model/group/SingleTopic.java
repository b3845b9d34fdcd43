/*
 * Wrapper for a response that holds one "topic" object and a title; the topic is parsed into a
 * Topic with its author and group, or left null when absent.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class SingleTopic extends JData{
	
	public Topic topic;
	public String title;
	
	public SingleTopic() {
		super();
	}
	
	public SingleTopic(JSONObject data) {
		super(data);
		
		JSONObject jo = this.data.optJSONObject("topic");
		this.topic = jo != null ? new Topic(jo) : null;		
		this.title = this.data.optString("title", "");
	}

	@Override
	public String toString() {
		return "> SingleTopic : "
				+ "Topic=" + "[" + (topic != null ? topic.toString() : "null") + "]" + ", "
				+ "title=" + title + " <";
	}
}
