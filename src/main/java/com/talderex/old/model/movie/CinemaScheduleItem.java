/*
 * Holds an id and a name read from a JSON object, each defaulting to an empty string when its key
 * is missing.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class CinemaScheduleItem extends JData {

    public String id;
    public String name;

    public CinemaScheduleItem() {}

    public CinemaScheduleItem(JSONObject json) {
        super(json);
        id = data.optString("id", "");
        name = data.optString("name", "");
    }

    @Override
    public String toString() {
        return "> CinemaScheduleItem : id=" + id
                + ", name=" + name + " <";
    }
}
