/*
 * Pairs one Cinema with a price range and two show counts. Strings default to "" and counts to 0.
 * toString prints the cinema in brackets, followed by each value in declaration order.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class SubjectScheduleSite extends JData {

    public Cinema site;
    public String max_price;
    public String min_price;
    public int left_show_count;
    public int all_show_count;

    public SubjectScheduleSite() {}

    public SubjectScheduleSite(JSONObject data) {
        super(data);

        // A missing or non-object "site" leaves site null.
        JSONObject site = this.data.optJSONObject("site");
        this.site = site != null ? new Cinema(site) : null;

        // Both prices stay as text, as in SubjectSchedule, so "" marks a missing value.
        this.max_price = this.data.optString("max_price", "");

        this.min_price = this.data.optString("min_price", "");

        // left_show_count and all_show_count are read independently. No relation between them is
        // checked here.
        this.left_show_count = this.data.optInt("left_show_count", 0);

        this.all_show_count = this.data.optInt("all_show_count", 0);
    }

    /**
     * With no site, prices "35" and "60", and counts 2 and 5, the output is "> SubjectScheduleSite
     * : Cinema=[null], max_price=60, min_price=35, left_show_count=2, all_show_count=5 <".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> SubjectScheduleSite");

        builder.append(" : ");

        builder.append("Cinema=");
        builder.append("[");
        builder.append(site != null ? site.toString() : "null");
        builder.append("]");
        builder.append(", ");

        builder.append("max_price=");
        builder.append(max_price);
        builder.append(", ");

        builder.append("min_price=");
        builder.append(min_price);
        builder.append(", ");

        builder.append("left_show_count=");
        builder.append(left_show_count);
        builder.append(", ");

        builder.append("all_show_count=");
        builder.append(all_show_count);

        builder.append(" <");

        return builder.toString();
    }
}
