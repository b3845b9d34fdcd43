/*
 * A page of photos from the "photos" array, with order and sortby strings that default to empty
 * and an optional "album" object parsed into an Album. item wraps one element as a Photo on each
 * call, and toString adds order, sortby and the album.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class PhotoList extends JList {
	
	public String order;
	public String sortby;
	public Album album;
	
	public PhotoList() {
		super();
	}

	public PhotoList(JSONObject data) {
		super(data);
		items = data.optJSONArray("photos");
		order = data.optString("order", "");
		sortby = data.optString("sortby", "");
		JSONObject _album = data.optJSONObject("album");
		album = _album != null ? new Album(_album) : null;
	}
	
	@Override
	public Photo item(int index) {
		return new Photo(items.optJSONObject(index));
	}
	
	@Override
	public String toString() {
		return "> PhotoList : " + super.toString()
				+ "order=" + order + ", "
				+ "sortby=" + sortby + ", "
				+ "Album=[" + (album != null ? album.toString() : "null") + "]" 
				+ " <";
	}

}
