/*
 * Copies the "topic_ids" JSON array into a String array and reads an int total. Without the key,
 * topic_ids stays null, while an empty array gives a zero-length array.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadLater extends JData {
	
	public String[] topic_ids;
	public int total;
	
	public ReadLater() {
		super();
	}
	
	public ReadLater(JSONObject data) {
		super(data);
		
		JSONArray temp_topic_ids = this.data.optJSONArray("topic_ids");

		if (temp_topic_ids != null) {
			topic_ids = new String[temp_topic_ids.length()];

			try {
				for (int i = 0; i < temp_topic_ids.length(); ++i) {
					topic_ids[i] = temp_topic_ids.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.total = this.data.optInt("total", 0);
		
	}

	@Override
	public String toString() {
		return "> ReadLater : "
				+ "total=" + total + " <";
	}
	
}
