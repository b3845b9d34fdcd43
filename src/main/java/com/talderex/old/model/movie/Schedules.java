/*
 * Holds an "entries" array of schedules and builds a Schedule for a position on demand. toString
 * adds nothing beyond the list part from super.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Schedules extends JList {

    public Schedules() {}

    public Schedules(JSONObject data) {
        super(data);

        this.items = data.optJSONArray("entries");
    }

    /**
     * A non-object or out-of-range element passes null to the Schedule constructor.
     */
    public Schedule item(int position) {
        return new Schedule(items.optJSONObject(position));
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> Schedules : ");

        builder.append(super.toString());

        builder.append(" <");

        return builder.toString();
    }
}
