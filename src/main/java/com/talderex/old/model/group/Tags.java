/*
 * Reads a title and copies the "tags" array into a String array, which stays null when the key is
 * missing; toString shows only the title.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tags extends JData {
	
	public String title;
	public String[] tags;
	
	public Tags() {
		super();
	}
	
	public Tags(JSONObject data) {
		super(data);
		
		this.title = this.data.optString("title", "");
		
		JSONArray temp_tags = this.data.optJSONArray("tags");

		if (temp_tags != null) {
			tags = new String[temp_tags.length()];

			try {
				for (int i = 0; i < temp_tags.length(); ++i) {
					tags[i] = temp_tags.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public String toString() {
		return "> Tags : "
				+ "title=" + title + " <";
	}
	
}
