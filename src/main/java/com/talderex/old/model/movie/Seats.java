/*
 * Maps one seat row, made of its name and a string array of seat ids. toString prints the row name
 * and a label for the ids.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Seats extends JData {

    public String row_name;
    public String[] seat_ids;

    public Seats() {}

    public Seats(JSONObject data) {
        super(data);

        this.row_name = this.data.optString("row_name", "");

        // seat_ids is null when "seat_ids" is absent. Otherwise the array is sized up front, so a
        // JSONException from getString leaves the remaining slots null, prints the trace and lets
        // construction finish.
        JSONArray temp_seat_ids = this.data.optJSONArray("seat_ids");
        if (temp_seat_ids != null) {
            seat_ids = new String[temp_seat_ids.length()];
            try {
                for (int i = 0; i < temp_seat_ids.length(); i++) {
                    seat_ids[i] = temp_seat_ids.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * For row "A" the output is "> Seats : row_name=A, seat_ids <".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> Seats : ");

        builder.append("row_name=");
        builder.append(row_name);
        builder.append(", ");

        builder.append("seat_ids");

        builder.append(" <");

        return builder.toString();
    }
}
