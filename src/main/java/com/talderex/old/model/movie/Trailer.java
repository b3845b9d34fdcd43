/*
 * Holds one mp4_url string from a JSON object, "" when absent, and prints it as "> Trailer :
 * mp4_url=... <".
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Trailer extends JData {

    public String mp4_url;

    public Trailer() {}

    public Trailer(JSONObject data) {
        super(data);

        this.mp4_url = this.data.optString("mp4_url", "");
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> Trailer : ");

        builder.append("mp4_url=");
        builder.append(mp4_url);

        builder.append(" <");

        return builder.toString();
    }
}
