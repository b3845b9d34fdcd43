/*
 * Copies two string arrays, delete_topic_reasons and delete_comment_reasons, plus a title from
 * JSON. Each array is filled by its own loop and try block, so a failure in one leaves the other
 * intact. A missing key leaves that array null, and toString reports only the title.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reason extends JData {
	
	public String[] delete_topic_reasons;
	public String[] delete_comment_reasons;
	public String title;

	
	public Reason() {
		super();
	}
	
	public Reason(JSONObject data) {
		super(data);
		
		JSONArray temp_delete_topic_reasons = this.data.optJSONArray("delete_topic_reasons");

		if (temp_delete_topic_reasons != null) {
			delete_topic_reasons = new String[temp_delete_topic_reasons.length()];

			try {
				for (int i = 0; i < temp_delete_topic_reasons.length(); ++i) {
					delete_topic_reasons[i] = temp_delete_topic_reasons.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JSONArray temp_delete_comment_reasons = this.data.optJSONArray("delete_comment_reasons");

		if (temp_delete_comment_reasons != null) {
			delete_comment_reasons = new String[temp_delete_comment_reasons.length()];

			try {
				for (int i = 0; i < temp_delete_comment_reasons.length(); ++i) {
					delete_comment_reasons[i] = temp_delete_comment_reasons.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.title = this.data.optString("title", "");
		
	}

	@Override
	public String toString() {
		return "> Reason : "
				+ "title=" + title + " <";
	}
	
}
