/*
 * Bundles a post with the users who reshared it, the users who liked it and its comments, parsing
 * each list from its JSON array into User or Comment objects.
 */
package com.talderex.old.model.shuo;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusCompact extends JData {

    public Status status;
    public User[] reshareUsers;
    public User[] likeUsers;
    public Comment[] comments;

    public StatusCompact() {}

    public StatusCompact(JSONObject data) {
        super(data);
        flush();
    }

    public void flush() {
        if (!data.isNull("status"))
            status = new Status(data.optJSONObject("status"));
        // Each list stays null when its key is absent or not an array and becomes zero-length for
        // an empty array, so callers need to handle both null and empty.
        JSONArray tempReshareUsers = data.optJSONArray("reshare_users");
        if (tempReshareUsers != null) {
            reshareUsers = new User[tempReshareUsers.length()];
            for (int i = 0; i < tempReshareUsers.length(); ++i) {
                reshareUsers[i] = new User(tempReshareUsers.optJSONObject(i));
            }
        }
        JSONArray tempLikeUsers = data.optJSONArray("like_users");
        if (tempLikeUsers != null) {
            likeUsers = new User[tempLikeUsers.length()];
            for (int i = 0; i < tempLikeUsers.length(); ++i) {
                likeUsers[i] = new User(tempLikeUsers.optJSONObject(i));
            }
        }
        // Each Comment is parsed fully, so it may carry its own nested Status and User.
        JSONArray tempComments = data.optJSONArray("comments");
        if (tempComments != null) {
            comments = new Comment[tempComments.length()];
            for (int i = 0; i < tempComments.length(); ++i) {
                comments[i] = new Comment(tempComments.optJSONObject(i));
            }
        }
    }
}
