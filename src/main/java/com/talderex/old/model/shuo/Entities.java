/*
 * Collects the user mentions, topics and URLs of a post from three JSON arrays, turning each
 * element into an entry object that records its indices pair plus its own string fields. flush
 * walks the three arrays in turn and fills one array per kind. The entry classes are inner
 * classes, so each holds a reference to the Entities instance that created it and cannot be built
 * without one.
 */
package com.talderex.old.model.shuo;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONObject;

public class Entities extends JData {
    public UrlEntry[] urlEntries;
    public MentionEntry[] mentionEntries;
    public TopicEntry[] topicEntries;

    public Entities() {}

    public Entities(JSONObject data) {
        super(data);
        flush();
    }

    public void flush() {
        // Each entry array stays null when its key is missing or not an array, so callers must
        // check for null before iterating; an empty JSON array gives a zero-length array instead.
        JSONArray tempMentions = data.optJSONArray("user_mentions");
        if (tempMentions != null) {
            mentionEntries = new MentionEntry[tempMentions.length()];
            for (int i = 0; i < tempMentions.length(); ++i) {
                mentionEntries[i] = new MentionEntry(tempMentions.optJSONObject(i));
            }
        }

        JSONArray tempTopics = data.optJSONArray("topics");
        if (tempTopics != null) {
            topicEntries = new TopicEntry[tempTopics.length()];
            for (int i = 0; i < tempTopics.length(); ++i) {
                topicEntries[i] = new TopicEntry(tempTopics.optJSONObject(i));
            }
        }

        JSONArray tempUrls = data.optJSONArray("urls");
        if (tempUrls != null) {
            urlEntries = new UrlEntry[tempUrls.length()];
            for (int i = 0; i < tempUrls.length(); ++i) {
                urlEntries[i] = new UrlEntry(tempUrls.optJSONObject(i));
            }
        }
    }

    public class UrlEntry extends JData {
        public int[] indices;
        public String url;
        public String expandedUrl;

        public UrlEntry() {}
        public UrlEntry(JSONObject data) {
            super(data);
            flush();
        }

        public void flush() {
            // indices always has exactly two slots taken from the JSON indices pair: for [5, 12]
            // they become 5 and 12, and a missing array or a missing element leaves 0.
            indices = new int[2];
            JSONArray tempIndices = data.optJSONArray("indices");
            if (tempIndices != null) {
                indices[0] = tempIndices.optInt(0);
                indices[1] = tempIndices.optInt(1);
            } else {
                indices[0] = 0;
                indices[1] = 0;
            }
            url = data.optString("url", null);
            expandedUrl = data.optString("expanded_url", null);
        }
    }

    public class TopicEntry extends JData {
        public int[] indices;
        public String text;

        public TopicEntry() {}

        public TopicEntry(JSONObject data) {
            super(data);
            flush();
        }

        public void flush() {
            // Same two-slot indices rule as UrlEntry, so an absent pair reads as [0, 0].
            indices = new int[2];
            JSONArray tempIndices = data.optJSONArray("indices");
            if (tempIndices != null) {
                indices[0] = tempIndices.optInt(0);
                indices[1] = tempIndices.optInt(1);
            } else {
                indices[0] = 0;
                indices[1] = 0;
            }
            text = data.optString("text", null);
        }
    }

    public class MentionEntry extends JData {
        public int[] indices;
        public String uid;
        public String id;
        public String screenName;

        public MentionEntry() {}

        public MentionEntry(JSONObject data) {
            super(data);
            flush();
        }

        public void flush() {
            // Same two-slot indices rule again; uid and id are read with optString, so numeric
            // JSON values arrive as their text rather than as numbers.
            indices = new int[2];
            JSONArray tempIndices = data.optJSONArray("indices");
            if (tempIndices != null) {
                indices[0] = tempIndices.optInt(0);
                indices[1] = tempIndices.optInt(1);
            } else {
                indices[0] = 0;
                indices[1] = 0;
            }
            uid = data.optString("uid", null);
            id = data.optString("id", null);
            screenName = data.optString("screen_name", null);
        }
    }
}
