/*
 * Maps a JSON object holding an id and a string array of tags onto public fields, and renders them
 * as a one-line summary.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieTags extends JData {

    public String id;
    public String[] tags;

    public MovieTags() {}

    public MovieTags(JSONObject data) {
        super(data);

        this.id = this.data.optString("id", "");

        // Without a "tags" array, tags stays null rather than empty. With one, the array is sized
        // first, so if getString throws partway through, the later slots stay null and the stack
        // trace is printed.
        JSONArray temp_tags = this.data.optJSONArray("tags");
        if (temp_tags != null) {
            tags = new String[temp_tags.length()];
            try {
                for (int i = 0; i < temp_tags.length(); i++) {
                    tags[i] = temp_tags.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For an id of "7" this yields "> MovieTags : id=7, tags <". Only the label is written for
     * tags.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> MovieTags : ");

        builder.append("id=");
        builder.append(id);
        builder.append(", ");

        builder.append("tags");

        builder.append(" <");

        return builder.toString();
    }
}
