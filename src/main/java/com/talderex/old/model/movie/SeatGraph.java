/*
 * Exposes the "sold_seat_ids" array by position, wrapping each element as Seats. It carries no
 * fields of its own.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class SeatGraph extends JList {

    public SeatGraph() {}

    public SeatGraph(JSONObject data) {
        super(data);

        this.items = data.optJSONArray("sold_seat_ids");
    }

    /**
     * Only object elements yield data. For any other element optJSONObject returns null, which
     * goes to the Seats constructor.
     */
    public Seats item(int position) {
        return new Seats(items.optJSONObject(position));
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> SeatGraph : ");

        builder.append(super.toString());

        builder.append(" <");

        return builder.toString();
    }
}
