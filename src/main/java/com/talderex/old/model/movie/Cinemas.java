/*
 * Pages a cinema list: items come from the entries array, total and title from the same object,
 * and item(position) parses one new Cinema per call.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Cinemas extends JList {

    public int total;
    public String title;

    public Cinemas() {}

    public Cinemas(JSONObject json) {
        super(json);

        items = json.optJSONArray("entries");
        // total is 0 when absent.
        total = data.optInt("total", 0);
        title = data.optString("title", "");
    }

    @Override
    public Cinema item(int position) {
        return new Cinema(items.optJSONObject(position));
    }

    @Override
    public String toString() {
        return "> Cinemas : " + super.toString()
                + "total=" + total + ", "
                + "title=" + title + " <";
    }
}
