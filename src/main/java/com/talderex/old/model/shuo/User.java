/*
 * Copies one user's JSON profile into fields: counts, identity strings, avatar addresses in three
 * sizes, and flags for verification, login, blocking and following. Each value flush reads comes
 * from a single optX call with a default, so a missing key never throws; booleans fall back to
 * false, counts to 0 and most strings to null.
 */
package com.talderex.old.model.shuo;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class User extends JData {
    public String uid;
    public int followingCount;
    public int followersCount;
    public int statusesCount;
    public String id;
    public boolean isVerified;
    public boolean isFirstVisit;
    public String city;
    public boolean isLoggedIn;
    public boolean isBlocked;
    public String type;
    public String largeAvatar;
    public String iconAvatar;
    public String smallAvatar;
    public String description;
    public int newSiteToVuCount;
    public String originalSiteId;
    public String originalSiteUrl;
    public String screenName;
    public String url;
    public String location;
    public String createdAt;
    public boolean isBlocking;
    public boolean isFollowing;

    public User() {}

    public User(JSONObject data) {
        super(data);
        flush();
    }

    public void flush() {
        uid = data.optString("uid", null);
        followingCount = data.optInt("following_count", 0);
        followersCount = data.optInt("followers_count", 0);
        statusesCount = data.optInt("statuses_count", 0);
        // id defaults to the string 0 rather than null, so code reading it never meets null,
        // unlike uid.
        id = data.optString("id", "0");
        isVerified = data.optBoolean("verified", false);
        isFirstVisit = data.optBoolean("is_first_visit", false);
        city = data.optString("city", null);
        // Several JSON keys lack the is prefix: logged_in, blocked, blocking and following fill
        // isLoggedIn, isBlocked, isBlocking and isFollowing.
        isLoggedIn = data.optBoolean("logged_in", false);
        isBlocked = data.optBoolean("blocked", false);
        type = data.optString("type", null);
        largeAvatar = data.optString("large_avatar", null);
        iconAvatar = data.optString("icon_avatar", null);
        smallAvatar = data.optString("small_avatar", null);
        description = data.optString("description", null);
        screenName = data.optString("screen_name", null);
        url = data.optString("url", null);
        createdAt = data.optString("created_at", null);
        isBlocking = data.optBoolean("blocking", false);
        isFollowing = data.optBoolean("following", false);
        originalSiteId = data.optString("original_site_id", null);
        originalSiteUrl = data.optString("original_site_url", null);
    }

    @Override public String toString() {
        super.toString();
        // Returns the JSON object's text, so the output mirrors the source keys rather than the
        // parsed fields.
        return data.toString();
    }
}
