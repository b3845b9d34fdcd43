/*
 * Parses a cinema record from JSON, building nested Image and CinemaLocation objects only when
 * those keys hold objects and copying the phone array into a String array. Cinemas.item builds one
 * per call and Coupon builds one for each limited cinema. toString shows nested objects in
 * brackets but names the phone array without its contents.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cinema extends JData {

    public String id;
    public String schedule_url;
    public Image images;
    public String[] phone;
    public String title;
    public CinemaLocation location;
    public String alt;
    public boolean bookable;

    public Cinema() {}

    public Cinema(JSONObject json) {
        super(json);
        id = data.optString("id", "");
        schedule_url = data.optString("schedule_url", "");
        JSONObject temp_images = data.optJSONObject("images");
        images = temp_images != null ? new Image(temp_images) : null;
        // phone stays null when the key is absent; when present its length matches the JSON array,
        // and if getString throws partway the loop stops, so a three-element array failing at
        // index 1 leaves slots 1 and 2 null.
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
        title = data.optString("title", "");
        JSONObject temp_location = data.optJSONObject("location");
        location = temp_location != null ? new CinemaLocation(temp_location) : null;
        alt = data.optString("alt", "");
        bookable = data.optBoolean("bookable", false);
    }

    @Override
    public String toString() {
        return "> Cinema : id=" + id + ", "
                + "schedule_url=" + schedule_url + ", "
                + "Image=[" + (images != null ? images.toString() : "null") + "]" + ", "
                + "phone" + ", "
                + "title=" + title + ", "
                + "CinemaLocation=[" + (location != null ? location.toString() : "null") + "]" + ", "
                + "alt=" + alt + ", "
                + "bookable=" + bookable + " <";
    }
}
