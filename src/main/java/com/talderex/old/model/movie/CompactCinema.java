/*
 * Parses a detailed cinema record from JSON: plain strings for contact, schedule, policy and
 * descriptive text, an optional Image and CinemaLocation, and two string arrays copied element by
 * element. All parsing happens in the constructor, after which the object is a set of public
 * fields read directly by callers. Compared with Cinema it adds the descriptive and policy fields
 * while reusing the same Image and CinemaLocation types.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompactCinema extends JData {

    public String id;
    public String title;
    public Image images;
    public String[] phone;
    public CinemaLocation location;
    public String alt;
    public String opentime;
    public String[] cast_device;
    public String website;
    public String hall_count;
    public String schedule_url;
    public String online_ticket;
    public String how_to_drive;
    public String parking;
    public String desc;
    public String discount_policy;
    public String member_policy;
    public String intro;
    public boolean bookable;

    public CompactCinema() {}

    public CompactCinema(JSONObject json) {
        super(json);
        id = data.optString("id", "");
        title = data.optString("title", "");
        JSONObject temp_images = data.optJSONObject("images");
        images = temp_images != null ? new Image(temp_images) : null;
        // phone is null when the key is missing or not an array; otherwise it has the JSON array's
        // length and its slots are filled in order until getString throws, after which the
        // remaining slots stay null.
        JSONArray temp_phone = data.optJSONArray("phone");
        if (temp_phone != null) {
            phone = new String[temp_phone.length()];
            try {
                for (int i = 0; i < temp_phone.length(); i++) {
                    phone[i] = temp_phone.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject temp_location = data.optJSONObject("location");
        location = temp_location != null ? new CinemaLocation(temp_location) : null;
        alt = data.optString("alt", "");
        opentime = data.optString("opentime", "");
        // cast_device follows the same rule in its own try block, so a failure while copying phone
        // does not stop this array from being filled.
        JSONArray temp_cast_device = data.optJSONArray("cast_device");
        if (temp_cast_device != null) {
            cast_device = new String[temp_cast_device.length()];
            try {
                for (int i = 0; i < temp_cast_device.length(); i++) {
                    cast_device[i] = temp_cast_device.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        website = data.optString("website", "");
        // hall_count is read as a string, so a numeric JSON value is kept as its text form rather
        // than parsed.
        hall_count = data.optString("hall_count", "");
        schedule_url = data.optString("schedule_url", "");
        online_ticket = data.optString("online_ticket", "");
        how_to_drive = data.optString("how_to_drive", "");
        parking = data.optString("parking", "");
        desc = data.optString("desc", "");
        discount_policy = data.optString("discount_policy", "");
        member_policy = data.optString("member_policy", "");
        intro = data.optString("intro", "");
        // bookable is false when absent, so a missing flag reads as not bookable.
        bookable = data.optBoolean("bookable", false);
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString inside brackets, while phone and
        // cast_device appear as bare names without their elements.
        return "> CompactCinema : id=" + id + ", "
                + "title=" + title + ", "
                + "Image=[" + (images != null ? images.toString() : "null") + "]" + ", "
                + "phone" + ", "
                + "CinemaLocation=[" + (location != null ? location.toString() : "null") + "]" + ", "
                + "alt=" + alt + ", "
                + "opentime=" + opentime + ", "
                + "cast_device" + ", "
                + "website=" + website + ", "
                + "hall_count=" + hall_count + ", "
                + "schedule_url=" + schedule_url + ", "
                + "online_ticket=" + online_ticket + ", "
                + "how_to_drive=" + how_to_drive + ", "
                + "parking=" + parking + ", "
                + "desc=" + desc + ", "
                + "discount_policy=" + discount_policy + ", "
                + "member_policy=" + member_policy + ", "
                + "intro=" + intro + ", "
                + "bookable=" + bookable + " <";
    }
}
