/*
 * Holds a hall id and title read from a JSON object, each an empty string when its key is missing.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Hall extends JData {

    public String id;
    public String title;

    public Hall() {}

    public Hall(JSONObject json) {
        super(json);
        id = data.optString("id", "");
        title = data.optString("title", "");
    }

    @Override
    public String toString() {
        return "> Hall : id=" + id + ", title=" + title + " <";
    }
}
