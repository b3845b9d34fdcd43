/*
 * Parses a person entry with id, two names and an image string from a JSON object; Actors builds
 * one per item call and CompactMovie uses one as its director.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Celebrity extends JData {

    public String cn_name;
    public String id;
    public String name;
    public String image;

    public Celebrity() {}

    public Celebrity(JSONObject json) {
        super(json);
        // Missing keys give empty strings rather than null.
        cn_name = data.optString("cn_name", "");
        id = data.optString("id", "");
        name = data.optString("name", "");
        image = data.optString("image", "");
    }

    @Override
    public String toString() {
        return "> Celebrity : cn_name=" + cn_name
                + ", id=" + id
                + ", name=" + name
                + ", image=" + image + " <";
    }
}
