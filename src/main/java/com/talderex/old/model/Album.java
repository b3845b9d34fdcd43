/*
 * Parses one album JSON object into public fields, keeping the raw object in the inherited data
 * field. Missing or JSON-null strings become empty, and missing numbers become 0 or false. After
 * this constructor only author and sizes can be null; each is built as an Author or a PhotoSizes
 * only when its key holds an object. toString prints every field, nesting the two children's own
 * toString output.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class Album extends JData {
	
	public String id;
	public String alt;
	public String title;
	public String desc;
	public String privacy;
	public String created;
	public String updated;
	public int size;
	public int recs_count;
	public int liked_count;
	public boolean liked;
	public String icon;
	public String thumb;
	public String cover;
	public String image;
	public Author author;
	public PhotoSizes sizes; 
	
	/**
	 * Leaves every String field null and data an empty JSONObject, unlike the parsing constructor,
	 * which never leaves them null.
	 */
	public Album() {
		super();
	}

	public Album(JSONObject data) {
		super(data);
		id = data.optString("id", "");
		alt = data.optString("alt", "");
		title = data.optString("title", "");
		desc = data.optString("desc", "");
		privacy = data.optString("privacy", "");
		created = data.optString("created", "");
		updated = data.optString("updated", "");
		size = data.optInt("size", 0);
		recs_count = data.optInt("recs_count", 0);
		liked_count = data.optInt("liked_count", 0);
		liked = data.optBoolean("liked", false);
		icon = data.optString("icon", "");
		thumb = data.optString("thumb", "");
		cover = data.optString("cover", "");
		image = data.optString("image", "");
		JSONObject _author = data.optJSONObject("author");
		// A string or array under "author" also gives null here.
		author = _author != null ? new Author(_author) : null;
		JSONObject _sizes = data.optJSONObject("sizes");
		sizes = _sizes != null ? new PhotoSizes(_sizes) : null;
	}
	
	@Override
	public String toString() {
		return "> Album : " + "id=" + id + ", "
				+ "alt=" + alt + ", "
				+ "title=" + title + ", "
				+ "desc=" + desc + ", "
				+ "privacy=" + privacy + ", "
				+ "created=" + created + ", "
				+ "updated=" + updated + ", "
				+ "size=" + size + ", "
				+ "recs_count=" + recs_count + ", "
				+ "liked_count=" + liked_count + ", "
				+ "liked=" + liked + ", "
				+ "icon=" + icon + ", "
				+ "thumb=" + thumb + ", "
				+ "cover=" + cover + ", "
				+ "image=" + image + ", "
				+ "Author=[" + (author != null ? author.toString() : "null") + "]" + ", "
				+ "PhotoSizes=[" + (sizes != null ? sizes.toString() : "null") + "]"
				+ " <";
	}

}
