/*
 * Holds three size-named image strings read from JSON, each empty when missing; Cinema,
 * CompactCinema and Movie build one from their images object when present.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Image extends JData {

    public String large;
    public String small;
    public String medium;

    public Image() {}

    public Image(JSONObject json) {
        super(json);
        large = data.optString("large", "");
        small = data.optString("small", "");
        medium = data.optString("medium", "");
    }

    @Override
    public String toString() {
        return "> Image : large=" + large
                + ", small=" + small
                + ", medium=" + medium + " <";
    }
}
