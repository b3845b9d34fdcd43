/*
 * Describes one explore-list entry from JSON: display name, icon, target url, paging flag and page
 * size, plus an optional nested params object that carries only a type string.
 */
package com.talderex.old.model.shuo;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class ExploreItem extends JData {

    public String name;
    public String type;
    public int numPerPage;
    public String icon;
    public String url;
    public boolean paging;
    public Params params;

    public ExploreItem() {}

    public ExploreItem(JSONObject data) {
        super(data);
        flush();
    }

    public void flush() {
        name = data.optString("name", null);
        url = data.optString("url", null);
        paging = data.optBoolean("paging", false);
        type = data.optString("type", null);
        // numPerPage falls back to 20 when the key is missing or cannot be read as a number, so it
        // is only 0 if the JSON itself says so.
        numPerPage = data.optInt("numPerPage", 20);
        icon = data.optString("icon", null);
        if (!data.isNull("params"))
            params = new Params(data.optJSONObject("params"));
    }

    public class Params extends JData {
        public String type;

        public Params() {}

        public Params(JSONObject data) {
            super(data);
            flush();
        }

        public void flush() {
            type = data.optString("type", null);
        }

    }
}
