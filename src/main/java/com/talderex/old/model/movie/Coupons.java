/*
 * Pages coupons: the entries array becomes the list items and item(position) parses a new Coupon
 * per call.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Coupons extends JList{

	public int total;
	public String title = null;
	public int start;
	public int count;

	public Coupons() {
		super();
	}
	
	public Coupons(JSONObject json) {
		super(json);
		
		this.items = json.optJSONArray("entries");
		// These are read from json rather than data; absent counts are 0 and an absent title is
		// null.
		this.total = json.optInt("total", 0);
		this.title = json.optString("title",null);
		this.start = json.optInt("start", 0);
		this.count = json.optInt("count", 0);
	}
	
	@Override
	public Coupon item (int position) {
		return new Coupon (items.optJSONObject(position));	
	}
}
