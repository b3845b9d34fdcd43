/*
 * Has the same list shape as SeatGraph, but reads its rows from "seat_ids" and carries an int
 * version that is printed after the list part.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class StaticSeatGraph extends JList {

    public int version;

    public StaticSeatGraph() {}

    public StaticSeatGraph(JSONObject data) {
        super(data);

        this.items = data.optJSONArray("seat_ids");

        // version reads as 0 when it is missing or not numeric.
        this.version = this.data.optInt("version", 0);
    }

    /**
     * Wraps the element at position as Seats. A non-object element gives null to the constructor.
     */
    public Seats item(int position) {
        return new Seats(items.optJSONObject(position));
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> StaticSeatGraph : ");

        builder.append(super.toString());

        builder.append("version=");
        builder.append(version);

        builder.append(" <");

        return builder.toString();
    }
}
