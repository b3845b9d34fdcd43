/*
 * Parses one online event JSON object into strings, counters, flags, an optional owner Author and
 * two string arrays, keeping the raw object in data. shareJSON turns several of those parsed
 * fields into a share payload tagged with KIND. After the no-arg constructor, alt, title, desc and
 * image are null, so shareJSON leaves their keys out.
 */
package com.talderex.old.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Online extends JData {
	
	/**
	 * Written as object_kind in the share payload.
	 */
	public static final int KIND = 2001;
	
	public String id;
	public String alt;
	public String title;
	public String desc;
	public String created;
	public String begin_time;
	public String end_time;
	public String related_url;
	public String shuo_topic;
	public String group_id;
	public String album_id;
	public int participant_count;
	public int photo_count;
	public int liked_count;
	public int recs_count;
	public String icon;
	public String thumb;
	public String cover;
	public String image;
	public Author owner;
	public boolean liked;
	public boolean participated;
	public String[] tags;
	public String[] photos;
	
	public Online() {
		super();
	}

	public Online(JSONObject data) {
		super(data);
		id = data.optString("id", "");
		alt = data.optString("alt", "");
		title = data.optString("title", "");
		desc = data.optString("desc", "");
		created = data.optString("created", "");
		begin_time = data.optString("begin_time", "");
		end_time = data.optString("end_time", "");
		JSONArray temp_tags = data.optJSONArray("tags");
		// tags stays null when the key is missing or does not hold an array; otherwise it gets one
		// slot per element.
		if (temp_tags != null) {
			tags = new String[temp_tags.length()];
			// If getString throws for an element, the loop stops, and that slot and the later ones
			// stay null.
			try {
				for (int i = 0; i < temp_tags.length(); i++) {
					tags[i] = temp_tags.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		related_url = data.optString("related_url", "");
		shuo_topic = data.optString("shuo_topic", "");
		group_id = data.optString("group_id", "");
		album_id = data.optString("album_id", "");
		participant_count = data.optInt("participant_count", 0);
		photo_count = data.optInt("photo_count", 0);
		liked_count = data.optInt("liked_count", 0);
		recs_count = data.optInt("recs_count", 0);
		icon = data.optString("icon", "");
		thumb = data.optString("thumb", "");
		cover = data.optString("cover", "");
		image = data.optString("image", "");
		JSONObject _owner = data.optJSONObject("owner");
		owner = _owner != null ? new Author(_owner) : null;
		liked = data.optBoolean("liked", false);
		participated = data.optBoolean("participated", false);
		JSONArray temp_photos = data.optJSONArray("photos");
		// photos follows the same rules as tags: null without an array, and slots left null after
		// a failed element.
		if (temp_photos != null) {
			photos = new String[temp_photos.length()];
			try {
				for (int i = 0; i < temp_photos.length(); i++) {
					photos[i] = temp_photos.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String toString() {
		return "> Online : " + "id=" + id + ", "
				+ "alt=" + alt + ", "
				+ "title=" + title + ", "
				+ "desc=" + desc + ", "
				+ "created=" + created + ", "
				+ "begin_time=" + begin_time + ", "
				+ "end_time=" + end_time + ", "
				+ "related_url=" + related_url + ", "
				+ "shuo_topic=" + shuo_topic + ", "
				+ "group_id=" + group_id + ", "
				+ "album_id=" + album_id + ", "
				+ "participant_count=" + participant_count + ", "
				+ "photo_count=" + photo_count + ", "
				+ "liked_count=" + liked_count + ", "
				+ "recs_count=" + recs_count + ", "
				+ "icon=" + icon + ", "
				+ "thumb=" + thumb + ", "
				+ "cover=" + cover + ", "
				+ "image=" + image + ", "
				+ "Author=[" + (owner != null ? owner.toString() : "null") + "]" + ", "
				+ "liked=" + liked + ", "
				+ "participated=" + participated
				+ " <";
	}
	
	/**
	 * Builds the payload from the parsed fields, not from data, so changes to alt or title after
	 * construction show up here. Any exception is printed and null is returned, which
	 * shareJSONString turns into an empty string.
	 */
	@Override
	public JSONObject shareJSON() {
		try {
			// "action_props"
			JSONObject p = new JSONObject();
			p.put("online_url", alt);
			p.put("online_title", title);
			
			JSONObject j = new JSONObject();
			j.put("object_kind", KIND);
			// action_props is stored as serialized JSON text, not as a nested object.
			j.put("action_props", p.toString());
			// The name is a fixed prefix followed by the title.
			j.put("name", "线上活动 " + title);
			j.put("href", alt);
			j.put("desc", desc);
			j.put("image", image);
			j.put("target_type", "rec");
			j.put("target_action", 0);
			j.put("properties", "");
			return j;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
