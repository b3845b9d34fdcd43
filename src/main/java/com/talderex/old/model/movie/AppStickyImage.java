/*
 * Holds four size-named image strings read from a JSON object, each an empty string when its key
 * is missing.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class AppStickyImage extends JData {

    public String large;
    public String small;
    public String medium;
    public String extreme;

    public AppStickyImage() {}

    public AppStickyImage(JSONObject json) {
        super(json);

        // No key is required, so an empty JSON object yields four empty strings.
        large = data.optString("large", "");
        small = data.optString("small", "");
        medium = data.optString("medium", "");
        extreme = data.optString("extreme", "");
    }

    @Override
    public String toString() {
        return "> AppStickyImage : large=" + large
                + ", small=" + small
                + ", medium=" + medium
                + ", extreme=" + extreme + " <";
    }
}
