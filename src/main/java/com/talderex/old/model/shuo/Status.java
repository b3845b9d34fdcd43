/*
 * Maps one post's JSON object onto fields, recursively building attachments, entities, source, the
 * author User and, for reshares, another Status for the reshared post. flush reads all keys in one
 * pass; nested objects are built only when their keys are present and non-null, so those fields
 * stay null otherwise.
 */
package com.talderex.old.model.shuo;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONObject;

public class Status extends JData {
    public String category;
    public int resharedCount;
    public Attachment[] attachments;
    public String text;
    public Entities entities;
    public String createdAt;
    public String title;
    public int canReply;
    public Source source;
    public int likeCount;
    public int commentsCount;
    public User user;
    public boolean isFollow;
    public boolean hasPhoto;
    public Status resharedStatus;
    public String type;
    public long id;

    public Status() {}

    public Status(JSONObject data) {
        super(data);
        flush();
    }

    public void flush() {
        category = data.optString("category", null);
        // A category whose text is null in any letter case is cleared, so callers see null for it
        // and never the literal word.
        if (category != null && category.equalsIgnoreCase("null")) {
            category = null;
        }
        resharedCount = data.optInt("reshared_count", 0);
        JSONArray tempAttachments = data.optJSONArray("attachments");
        if (tempAttachments != null) {
            attachments = new Attachment[tempAttachments.length()];
            for (int i = 0; i < tempAttachments.length(); ++i) {
                attachments[i] = new Attachment(tempAttachments.optJSONObject(i));
            }
        }

        if (!data.isNull("entities"))
          entities = new Entities(data.optJSONObject("entities"));
        text = data.optString("text", null);
        createdAt = data.optString("created_at", null);
        // title defaults to an empty string rather than null, unlike text and createdAt, so it can
        // be used without a null check.
        title = data.optString("title", "");
        canReply = data.optInt("can_reply", 0);
        if (!data.isNull("source"))
            source = new Source(data.optJSONObject("source"));
        likeCount = data.optInt("like_count");
        commentsCount = data.optInt("comments_count");
        if (!data.isNull("user"))
            user = new User(data.optJSONObject("user"));
        isFollow = data.optBoolean("is_follow", false);
        hasPhoto = data.optBoolean("has_photo", false);
        // Recursion stops at the first post with no reshared_status of its own; each level is a
        // full Status with its own user and counts.
        if (!data.isNull("reshared_status")) {
            resharedStatus = new Status(data.optJSONObject("reshared_status"));
        }
        type = data.optString("type", null);
        id = data.optLong("id", 0);
    }

    public class Source extends JData {
        public String href;
        public String title;

        public Source() {}

        public Source(JSONObject data) {
            super(data);
            flush();
        }

        public void flush() {
            href = data.optString("href", null);
            title = data.optString("title", null);
        }
    }

    @Override public String toString() {
        return data == null ? "null" : data.toString();
    }
}
