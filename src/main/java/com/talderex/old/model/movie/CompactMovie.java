/*
 * Parses a movie summary from JSON into public fields: counts as ints, text as strings, four
 * string arrays copied element by element, a director as a Celebrity, and actors and comments
 * wrapped as lists. Actors and MovieComments keep the JSON arrays and parse an element only when
 * item is called, whereas the string arrays are copied here in the constructor. toString nests the
 * director, actor and comment strings in brackets and names the string arrays without their
 * elements.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompactMovie extends JData {

    public int rating_n;
    public String rating;
    public String pubdate;
    public String title;
    public String city_id;
    public int wish;
    public String[] photos;
    public String[] area;
    public int collection;
    public String trailer_view_uri;
    public String introduction;
    public Celebrity director;
    public String orignal_title;
    public String stars;
    public String[] images;
    public Actors actors;
    public String[] type;
    public String id;
    public MovieComments comments;

    public CompactMovie() {}

    public CompactMovie(JSONObject json) {
        super(json);

        // rating_n, wish and collection default to 0, so a zero count cannot be told apart from a
        // missing key; rating itself stays a string.
        rating_n = data.optInt("rating_n", 0);
        rating = data.optString("rating", "");
        pubdate = data.optString("pubdate", "");
        title = data.optString("title", "");
        city_id = data.optString("city_id", "");
        wish = data.optInt("wish", 0);
        // Each string array (photos, area, images, type) is null when its key is missing and
        // otherwise sized to the JSON array; a getString failure stops only that array's loop,
        // leaving its later slots null while the other arrays are still read.
        JSONArray temp_photos = data.optJSONArray("photos");
        if (temp_photos != null) {
            photos = new String[temp_photos.length()];
            try {
                for (int i = 0; i < temp_photos.length(); i++) {
                    photos[i] = temp_photos.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray temp_area = data.optJSONArray("area");
        if (temp_area != null) {
            area = new String[temp_area.length()];
            try {
                for (int i = 0; i < temp_area.length(); i++) {
                    area[i] = temp_area.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        collection = data.optInt("collection", 0);
        trailer_view_uri = data.optString("trailer_view_uri", "");
        introduction = data.optString("introduction", "");
        JSONObject temp_director = data.optJSONObject("director");
        director = temp_director != null ? new Celebrity(temp_director) : null;
        // The key is read exactly as orignal_title, so a JSON object using any other spelling
        // leaves this field empty.
        orignal_title = data.optString("orignal_title", "");
        stars = data.optString("stars", "");
        JSONArray temp_images = data.optJSONArray("images");
        if (temp_images != null) {
            images = new String[temp_images.length()];
            try {
                for (int i = 0; i < temp_images.length(); i++) {
                    images[i] = temp_images.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray temp_actors = data.optJSONArray("actors");
        // actors wraps the array without copying or parsing it, so each actors.item(i) call builds
        // a new Celebrity from the shared JSON.
        actors = temp_actors != null ? new Actors(temp_actors) : null;
        JSONArray temp_type = data.optJSONArray("type");
        if (temp_type != null) {
            type = new String[temp_type.length()];
            try {
                for (int i = 0; i < temp_type.length(); i++) {
                    type[i] = temp_type.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        id = data.optString("id", "");
        JSONArray temp_comments = data.optJSONArray("comments");
        // comments likewise wraps the raw array and is null rather than an empty list when the key
        // is absent.
        comments = temp_comments != null ? new MovieComments(temp_comments) : null;
    }

    @Override
    public String toString() {
        return "> CompactMovie : rating_n=" + rating_n + ", "
                + "rating=" + rating + ", "
                + "pubdate=" + pubdate + ", "
                + "title=" + title + ", "
                + "city_id=" + city_id + ", "
                + "wish=" + wish + ", "
                + "photos" + ", "
                + "area" + ", "
                + "collection=" + collection + ", "
                + "trailer_view_uri=" + trailer_view_uri + ", "
                + "introduction=" + introduction + ", "
                + "Celebrity=[" + (director != null ? director.toString() : "null") + "]" + ", "
                + "orignal_title=" + orignal_title + ", "
                + "stars=" + stars + ", "
                + "images" + ", "
                + "ActorsArray=[" + (actors != null ? actors.toString() : "null") + "]" + ", "
                + "type" + ", "
                + "id=" + id + ", "
                + "MovieCommentsArray=[" + (comments != null ? comments.toString() : "null") + "]" + " <";
    }
}
