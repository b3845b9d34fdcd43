/*
 * Handles single photos through the Api client: uploading into an album, editing the description,
 * reading, deleting, liking and commenting. Uploads post to the album path with the image under
 * the image field. Every other call addresses /v2/photo/{id} and its like and comments
 * sub-resources. JSON replies are wrapped in Photo, Comment or CommentList; delete, like, unlike
 * and uncomment discard theirs.
 */
package com.talderex.old.api.scope;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.Comment;
import com.talderex.old.model.CommentList;
import com.talderex.old.model.Photo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class PhotoApi {

    public final Api api;

    public PhotoApi(Api api) {
        this.api = api;
    }

    public Photo add(String albumId, String desc, File file) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("desc", desc);
        p.put("image", file);
        // Uploading posts to the album's own path, the same /v2/album/{id} that AlbumApi reads and
        // updates.
        return new Photo(api.post(api.url("/v2/album/" + albumId), p));
    }

    public Photo add(String albumId, String desc, InputStream stream) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("desc", desc);
        p.put("image", stream);
        // Stream overload: same path and fields, only the image source differs.
        return new Photo(api.post(api.url("/v2/album/" + albumId), p));
    }

    public void delete(String id) throws ApiError, IOException, JSONException {
        api.delete(api.url("/v2/photo/" + id));
    }

    public Photo update(String id, String desc) throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("desc", desc);
        // desc is the only field this call sends.
        return new Photo(api.put(api.url("/v2/photo/" + id), p));
    }

    public Photo get(String id) throws ApiError, IOException, JSONException {
        return new Photo(api.get(api.url("/v2/photo/" + id)));
    }

    public void like(String id) throws ApiError, IOException, JSONException {
        api.post(api.url("/v2/photo/" + id + "/like"), null);
    }

    public void unlike(String id) throws ApiError, IOException, JSONException {
        api.delete(api.url("/v2/photo/" + id + "/like"));
    }

    public CommentList comments(String id, int start, int count) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        return new CommentList(api.get(api.url("/v2/photo/" + id + "/comments"), p));
    }

    public Comment comment(String id, String content) throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("content", content);
        // Posting to the plural comments path creates a comment; removal below uses the singular
        // comment/{commentId} path.
        return new Comment(api.post(api.url("/v2/photo/" + id + "/comments"), p));
    }

    public void uncomment(String id, String commentId) throws ApiError, IOException, JSONException {
        api.delete(api.url("/v2/photo/" + id + "/comment/" + commentId));
    }

}
