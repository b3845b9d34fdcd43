/*
 * Base list adapter over a JSONArray of objects, counting and fetching rows by index and using
 * each object's "id" as the row id.
 */
package com.talderex.online.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONArrayAdapter extends BaseAdapter {

	protected Context context;
	protected JSONArray data;

	public JSONArrayAdapter(Context context) {
		this.context = context;
		data = new JSONArray();
	}

	public void append(JSONArray d) {
		for (int i = 0; i < d.length(); i++) {
			// Elements that are not JSON objects throw here and are skipped.
			try {
				data.put(d.getJSONObject(i));
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public int getCount() {
		return data != null ? data.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			o = data.get(position);
		} catch (Exception e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		// A missing "id", a non-object item or an out-of-range position all yield 0.
		try {
			id = ((JSONObject) getItem(position)).getLong("id");
		} catch (Exception e) {
		}
		return id;
	}
}
