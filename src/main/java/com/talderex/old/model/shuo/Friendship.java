/*
 * Parses a relationship pair from JSON into source and target Entity objects, each holding an id,
 * a screen name and two follow flags; either side stays null when its key is missing or JSON null.
 */
package com.talderex.old.model.shuo;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Friendship extends JData {

    public Entity source;
    public Entity target;

    public Friendship() {}

    public Friendship(JSONObject data) {
        super(data);
        flush();
    }

    public void flush() {
        if (!data.isNull("source"))
            source = new Entity(data.optJSONObject("source"));
        if (!data.isNull("target"))
            target = new Entity(data.optJSONObject("target"));
    }

    public class Entity extends JData {
        public String id;
        public String screenName;
        public boolean following;
        public boolean followedBy;

        public Entity() {}

        public Entity(JSONObject data) {
            super(data);
            flush();
        }

        public void flush() {
            id = data.optString("id", null);
            screenName = data.optString("screen_name", null);
            // Both flags default to false, so an absent key reads the same as an explicit false.
            following = data.optBoolean("following", false);
            followedBy = data.optBoolean("followed_by", false);
        }
    }
}
