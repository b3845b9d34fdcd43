/*
 * Maps one comment's JSON object onto fields, building nested Entities, User and Status objects
 * only when their keys hold non-null values; the JSON constructor runs flush after handing the
 * object to the superclass.
 */
package com.talderex.old.model.shuo;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Comment extends JData {
    public long id;
    public String createdAt;
    public String text;
    public Entities entities;
    public String source;
    public User user;
    public Status status;
    public boolean canDelete;

    public Comment() {}

    public Comment(JSONObject data) {
        super(data);
        flush();
    }

    public void flush() {
        text = data.optString("text", null);
        id = data.optLong("id", 0);
        // With no default given, a missing created_at yields an empty string here rather than
        // null, unlike the other string fields.
        createdAt = data.optString("created_at");
        if (!data.isNull("entities"))
            entities = new Entities(data.optJSONObject("entities"));
        source = data.optString("source", null);
        if (!data.isNull("user"))
            user = new User(data.optJSONObject("user"));
        if (!data.isNull("status"))
            status = new Status(data.optJSONObject("status"));
        canDelete = data.optBoolean("can_delete", false);
    }

    @Override public String toString() {
        // Returns the text Null when no JSON object is held, as after the no-argument constructor.
        return data == null ? "Null" : data.toString();
    }
}
