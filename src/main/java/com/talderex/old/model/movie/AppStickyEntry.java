/*
 * Parses one sticky entry with a url, a target and a nested images object, the nested object being
 * parsed only when present.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class AppStickyEntry extends JData {

    public String url;
    public AppStickyImage images;
    public String target;

    public AppStickyEntry() {}

    public AppStickyEntry(JSONObject json) {
        super(json);

        url = data.optString("url", "");
        JSONObject temp_images = data.optJSONObject("images");
        // images stays null rather than an empty AppStickyImage when the key is missing or not an
        // object, and toString prints "null" for it.
        images = temp_images != null ? new AppStickyImage(temp_images) : null;
        target = data.optString("target", "");
    }

    @Override
    public String toString() {
        return "> AppStickyEntry : url=" + url + ", "
                + "AppStickyImage=[" + (images != null ? images.toString() : "null") + "]" + ", "
                + "target=" + target + " <";
    }
}
