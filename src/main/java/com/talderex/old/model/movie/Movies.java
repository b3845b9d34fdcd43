/*
 * Wraps a paged movie list: the "entries" array backs item(), and total and title come from the
 * same JSON object.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Movies extends JList {

    public int total;
    public String title;

    public Movies() {}

    public Movies(JSONObject data) {
        super(data);

        // Read from the argument rather than this.data. When "entries" is missing or not an array,
        // items is null and item() throws NullPointerException.
        this.items = data.optJSONArray("entries");

        this.total = this.data.optInt("total", 0);
        this.title = this.data.optString("title", "");
    }

    /**
     * Builds a new Movie on each call. An out-of-range position or a non-object entry passes null
     * to the Movie constructor.
     */
    public Movie item(int position) {
        return new Movie(items.optJSONObject(position));
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> Movies : ");

        builder.append(super.toString());

        builder.append("total=");
        builder.append(total);
        builder.append(", ");

        builder.append("title=");
        builder.append(title);

        builder.append(" <");

        return builder.toString();
    }
}
