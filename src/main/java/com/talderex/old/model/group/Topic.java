/*
 * Group topic parsed from JSON: its author becomes a group User, its photos become strings, and
 * its group becomes a Group that parses its own owner and admins. Scalar fields default to empty
 * strings or 0, and nested objects default to null. shareJSON turns the parsed title, link and
 * content into a flat JSON object for sharing, with KIND as its object_kind.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic extends JData {

	/**
	 * Sent as object_kind by shareJSON.
	 */
	public static final int KIND = 1013;

	public String id;
	public User author;
	public long comments_count;
	public String updated;
	public String created;
	public String content;
	public String title;
	public String alt;
	/**
	 * Holds the text of whatever JSON value the key carries; a boolean true arrives as "true".
	 */
	public String has_photo;
	public String[] photos;
	public Group group;
	public long n_notifications;

	public Topic() {
		super();
	}

	public Topic(JSONObject data) {
		super(data);
		this.id = this.data.optString("id", "");
		JSONObject jo = this.data.optJSONObject("author");
		this.author = jo != null ? new User(jo) : null;
		this.comments_count = this.data.optLong("comments_count", 0);
		this.updated = this.data.optString("updated", "");
		this.created = this.data.optString("created", "");
		this.content = this.data.optString("content", "");
		this.title = this.data.optString("title", "");
		this.alt = this.data.optString("alt", "");
		this.has_photo = this.data.optString("has_photo", "");

		JSONArray temp_photos = this.data.optJSONArray("photos");

		if (temp_photos != null) {
			photos = new String[temp_photos.length()];

			try {
				for (int i = 0; i < temp_photos.length(); ++i) {
					photos[i] = temp_photos.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		jo = this.data.optJSONObject("group");
		this.group = jo != null ? new Group(jo) : null;
		this.n_notifications = this.data.optLong("n_notifications", 0);
	}

	@Override
	public String toString() {
		return "> Topic : " + "id=" + id + ", " + "User="
				+ "["
				+ (author != null ? author.toString() : "null")
				+ "]"
				+ ", " + "comments_count=" + comments_count + ", " + "updated="
				+ updated + ", " + "created=" + created + ", " + "content="
				+ content + ", " + "title=" + title + ", " + "alt=" + alt
				+ ", " + "has_photo=" + has_photo + ", " + "Group="
				+ "["
				+ (group != null ? group.toString() : "null")
				+ "]"
				+ ", "
				+ "n_notifications=" + n_notifications + " <";
	}

	/**
	 * Returns null if any put throws. action_props is stored as a serialized JSON string rather
	 * than as a nested object, and alt serves as both topic_url and href.
	 */
	@Override
	public JSONObject shareJSON() {
		try {
			JSONObject actionProps = new JSONObject();
			actionProps.put("topic_url", alt);
			actionProps.put("topic_title", title);

			JSONObject data = new JSONObject();
			data.put("object_kind", KIND);
			data.put("action_props", actionProps.toString());

			data.put("name", "小组话题 " + title);
			// description is the content cut to 47 characters
			String shortContent = "";
			// content is null only for a Topic built with the no-argument constructor. A
			// 60-character content becomes its first 47 characters plus "...", 50 in all; content
			// of 47 characters or fewer is used unchanged.
			if (content != null) {
				if (content.length() > 47) {
					shortContent = new String(content.substring(0, 47) + "...");
				} else {
					shortContent = content;
				}
			}
			data.put("desc", shortContent);
			data.put("href", alt);
			data.put("target_type", "rec");
			data.put("action", 0);
			data.put("properties", "");
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
