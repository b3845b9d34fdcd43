/*
 * Parses a movie record from JSON, as used for the movies a Coupon is limited to. Most values stay
 * strings, while duration is read as an int and images as an optional Image.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Movie extends JData {

	public String id;
	public String title;
	public String orignal_title;
	public String wish;
	public String collection;
	public String rating;
	public String stars;
	public String pubdate;
	public Image images;
	public int duration;
	public String language;
	public String version;
	
	public Movie() {
		
	}
	
	public Movie(JSONObject json) {
		super(json);
		id = data.optString("id", "");
		title = data.optString("title", "");
		orignal_title = data.optString("orignal_title", "");
		// wish and collection are strings here, unlike the int fields of the same names in
		// CompactMovie, so numeric JSON values are kept as text.
		wish = data.optString("wish", "");
		collection = data.optString("collection", "");
		rating = data.optString("rating", "");
		stars = data.optString("stars", "");
		pubdate = data.optString("pubdate", "");
		JSONObject temp_images = data.optJSONObject("images");
		images = temp_images != null ? new Image(temp_images) : null;
		// duration is 0 when absent or not numeric.
		duration = data.optInt("duration", 0);
		language = data.optString("language", "");
		version = data.optString("version", "");
	}
	
	@Override
	public String toString() {
		return "> Movie : id=" + id + ", "
			+ "title=" + title + ", "
			+ "orignal_title=" + orignal_title + ", "
			+ "wish=" + wish + ", "
			+ "collection=" + collection + ", "
			+ "rating=" + rating + ", "
			+ "stars=" + stars + ", "
			+ "pubdate=" + pubdate + ", "
			+ "Image=[" + (images != null ? images.toString() : "null") + "]" + ", "
			+ "duration=" + duration + ", "
			+ "language=" + language + ", "
			+ "version=" + version + " <";
	}

}
