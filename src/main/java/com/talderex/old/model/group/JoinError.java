/*
 * Holds the "error" string from a JSON response, which is empty when the key is absent.
 */
package com.talderex.old.model.group;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class JoinError extends JData {

	public String error;
	
	public JoinError() {
		super();
	}
	
	public JoinError(JSONObject data) {
		super(data);
		this.error= this.data.optString("error", "");
	}

	@Override
	public String toString() {
		return "> JoinError : error=" + error + " <";
	}
}
