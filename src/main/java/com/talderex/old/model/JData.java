/*
 * Base for the model classes: it holds the raw JSON object that subclasses parse and serializes it
 * back in toString and jsonString.
 */
package com.talderex.old.model;

import org.json.JSONObject;

public class JData {

	public JSONObject data;
	
	public JData() {
		data = new JSONObject();
	}
	
	public JData(JSONObject obj) {
		data = obj;
	}
	
	@Override
	public String toString() {
		return data.toString();
	}
	
	public String jsonString() {
		return data.toString();
	}
	
	public JSONObject shareJSON() { // null
		return null;
	}
	
	/**
	 * Gives an empty string whenever shareJSON returns null, which it does unless a subclass
	 * overrides it.
	 */
	public String shareJSONString() { // ""
		JSONObject j = shareJSON();
		return j == null ? "" : j.toString();
	}
	
	public boolean hasId() {
		return JUtil.hasId(data);
	}
	
}
