/*
 * Wraps album endpoints on a shared Api. Each method builds a path under /v2/album or /v2/albums,
 * fills a RequestParams with its arguments, and hands both to the matching Api verb: post to
 * create, put to edit, get to read, delete to remove. Replies that carry data go straight into the
 * Album, AlbumList or PhotoList constructors, while like, unlike and delete discard theirs. No
 * state is kept beyond the Api reference, and Api, IO and JSON failures propagate to the caller
 * unchanged.
 */
package com.talderex.old.api.scope;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.Album;
import com.talderex.old.model.AlbumList;
import com.talderex.old.model.PhotoList;

import java.io.IOException;

import org.json.JSONException;

public class AlbumApi {

    /**
     * Shared client that resolves paths and performs every request in this class; it is public and
     * never reassigned.
     */
    public final Api api;

    public AlbumApi(Api api) {
        this.api = api;
    }

    public Album add(String title, String desc, String order, String privacy)
            throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("title", title);
        p.put("desc", desc);
        p.put("order", order);
        p.put("privacy", privacy);
        // Creation posts to the plural /v2/albums, while every per-album call below addresses the
        // singular /v2/album/{id}.
        return new Album(api.post(api.url("/v2/albums"), p));
    }

    public void delete(String id) throws ApiError, IOException, JSONException {
        api.delete(api.url("/v2/album/" + id));
    }

    public Album update(String id, String title, String desc, String order, String privacy)
            throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("title", title);
        p.put("desc", desc);
        p.put("order", order);
        p.put("privacy", privacy);
        return new Album(api.put(api.url("/v2/album/" + id), p));
    }

    public Album get(String id) throws ApiError, IOException, JSONException {
        return new Album(api.get(api.url("/v2/album/" + id)));
    }

    public void like(String id) throws ApiError, IOException, JSONException {
        // Liking is a post with no parameters to the like sub-resource; unlike sends delete to the
        // same path.
        api.post(api.url("/v2/album/" + id + "/like"), null);
    }

    public void unlike(String id) throws ApiError, IOException, JSONException {
        api.delete(api.url("/v2/album/" + id + "/like"));
    }

    public PhotoList photos(String id, int start, int count, String order, String sortby,
            boolean pos) throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        p.put("order", order);
        p.put("sortby", sortby);
        // A false pos is sent as an empty string rather than being left out or sent as "false".
        p.put("pos", pos ? "true" : "");
        return new PhotoList(api.get(api.url("/v2/album/" + id + "/photos"), p));
    }

    public AlbumList list(String user_id, int start, int count) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        // start and count are sent as decimal strings, so start 20 and count 10 go out as "20" and
        // "10".
        return new AlbumList(api.get(api.url("/v2/album/user_created/" + user_id), p));
    }

    public AlbumList likedList(String user_id, int start, int count) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        // The liked list nests user_liked plus a trailing /liked segment, unlike the user_created
        // path used by list.
        return new AlbumList(api.get(api.url("/v2/album/user_liked/" + user_id + "/liked"), p));
    }
}
