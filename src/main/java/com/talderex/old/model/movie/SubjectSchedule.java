/*
 * Lists the cinemas for a subject through the "sites" array, with the price range and the
 * remaining show count read from the same object. item() builds a new Cinema per call.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class SubjectSchedule extends JList {

    public String max_price;
    public String min_price;
    public int left_show_count;

    public SubjectSchedule() {}

    public SubjectSchedule(JSONObject data) {
        super(data);

        // A missing "sites" key leaves items null, and item() then throws NullPointerException.
        this.items = data.optJSONArray("sites");

        // Prices are kept as strings and default to "" rather than a number, so callers must parse
        // them before comparing.
        this.max_price = this.data.optString("max_price", "");

        this.min_price = this.data.optString("min_price", "");

        // left_show_count is 0 both when the key is missing and when its value is not numeric.
        this.left_show_count = this.data.optInt("left_show_count", 0);
    }

    public Cinema item(int position) {
        return new Cinema(items.optJSONObject(position));
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> SubjectSchedule : ");

        builder.append(super.toString());

        builder.append("max_price=");
        builder.append(max_price);
        builder.append(", ");

        builder.append("min_price=");
        builder.append(min_price);
        builder.append(", ");

        builder.append("left_show_count=");
        builder.append(left_show_count);

        builder.append(" <");

        return builder.toString();
    }
}
