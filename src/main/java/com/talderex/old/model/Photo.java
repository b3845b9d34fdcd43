/*
 * Parses one photo JSON object into public fields, with empty strings, 0 and false as defaults;
 * author and sizes stay null unless their keys hold objects. shareJSON builds a share payload from
 * the parsed album and photo fields, tagged with KIND. toString prints every field with the nested
 * author and sizes.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class Photo extends JData {
	
	/**
	 * Written as object_kind in the share payload.
	 */
	public static final int KIND = 1025;

	public String id;
	public String alt;
	public String desc;
	public String privacy;
	public String created;
	public int recs_count;
	public int liked_count;
	public int comments_count;
	public String icon;
	public String thumb;
	public String cover;
	public String image;
	public int position;
	public String prev_photo;
	public String next_photo;
	public boolean liked;
	public String album_id;
	public String album_title;
	public Author author;
	public PhotoSizes sizes;
	
	public Photo() {
		super();
	}

	public Photo(JSONObject data) {
		super(data);
		id = data.optString("id", "");
		alt = data.optString("alt", "");
		desc = data.optString("desc", "");
		privacy = data.optString("privacy", "");
		created = data.optString("created", "");
		recs_count = data.optInt("recs_count", 0);
		liked_count = data.optInt("liked_count", 0);
		comments_count = data.optInt("comments_count", 0);
		icon = data.optString("icon", "");
		thumb = data.optString("thumb", "");
		cover = data.optString("cover", "");
		image = data.optString("image", "");
		position = data.optInt("position", 0);
		prev_photo = data.optString("prev_photo", "");
		next_photo = data.optString("next_photo", "");
		liked = data.optBoolean("liked", false);
		album_id = data.optString("album_id", "");
		album_title = data.optString("album_title", "");
		// author is null unless "author" holds an object. shareJSON then leaves out author_name.
		JSONObject _author = data.optJSONObject("author");
		author = _author != null ? new Author(_author) : null;
		JSONObject _sizes = data.optJSONObject("sizes");
		sizes = _sizes != null ? new PhotoSizes(_sizes) : null;
	}
	
	@Override
	public String toString() {
		return "> Photo : " + "id=" + id + ", "
				+ "alt=" + alt + ", "
				+ "desc=" + desc + ", "
				+ "privacy=" + privacy + ", "
				+ "created=" + created + ", "
				+ "recs_count=" + recs_count + ", "
				+ "liked_count=" + liked_count + ", "
				+ "comments_count=" + comments_count + ", "
				+ "icon=" + icon + ", "
				+ "thumb=" + thumb + ", "
				+ "cover=" + cover + ", "
				+ "image=" + image + ", "
				+ "position=" + position + ", "
				+ "prev_photo=" + prev_photo + ", "
				+ "next_photo=" + next_photo + ", "
				+ "liked=" + liked + ", "
				+ "album_id=" + album_id + ", "
				+ "album_title=" + album_title + ", "
				+ "Author=[" + (author != null ? author.toString() : "null") + "]" + ", "
				+ "PhotoSizes=[" + (sizes != null ? sizes.toString() : "null") + "]"
				+ " <";
	}
	
	/**
	 * Reads the parsed fields, not data, so the payload follows any later change to them. An
	 * exception is printed and gives null, which shareJSONString shows as an empty string.
	 */
	@Override
	public JSONObject shareJSON() {
		try {
			// "action_props"
			JSONObject p = new JSONObject();
			p.put("album_title", album_title);
			// The album URL is a fixed base plus album_id; with no album_id it ends at the base
			// path with a trailing slash.
			p.put("album_url", "http://www.talderex.com/photos/" + album_id);
			p.put("author_name", author != null ? author.name : null);
			p.put("photo_url", alt);
			
			JSONObject j = new JSONObject();
			j.put("object_kind", KIND);
			// action_props holds the properties as JSON text, not as a nested object.
			j.put("action_props", p.toString());
			// name is the album title followed by a fixed suffix; an empty album_title leaves only
			// the suffix.
			j.put("name", album_title + " 的照片");
			j.put("href", alt);
			j.put("desc", desc);
			j.put("image", image);
			j.put("target_type", "rec");
			// target_type and target_action are fixed values, so every photo share carries the
			// same pair.
			j.put("target_action", 0);
			j.put("properties", "");
			return j;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
