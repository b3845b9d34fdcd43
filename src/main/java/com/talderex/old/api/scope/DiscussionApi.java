/*
 * Maps discussion operations onto Api calls: reading, editing and deleting a discussion by id, and
 * paging, adding and removing its comments. Each method builds a /v2/discussion/{id} path, fills
 * RequestParams where needed, and wraps any JSON reply in Discussion, Comment or CommentList.
 * delete and uncomment ignore the reply.
 */
package com.talderex.old.api.scope;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.Comment;
import com.talderex.old.model.CommentList;
import com.talderex.old.model.Discussion;

import java.io.IOException;

import org.json.JSONException;

public class DiscussionApi {
    public final Api api;

    public DiscussionApi(Api api) {
        this.api = api;
    }

    public Discussion get(String id) throws ApiError, IOException, JSONException {
        return new Discussion(api.get(api.url("/v2/discussion/" + id)));
    }

    public Discussion update(String id, String title, String content) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("title", title);
        p.put("content", content);
        // title and content are both put on every update; how a null value is passed on is left to
        // RequestParams.
        return new Discussion(api.put(api.url("/v2/discussion/" + id), p));
    }

    public void delete(String id) throws ApiError, IOException, JSONException {
        api.delete(api.url("/v2/discussion/" + id));
    }

    public CommentList comments(String id, int start, int count) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        // Paging sends start and count as decimal strings to the plural comments path, the same
        // path that comment posts to.
        return new CommentList(api.get(api.url("/v2/discussion/" + id + "/comments"), p));
    }

    public Comment comment(String id, String content) throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("content", content);
        return new Comment(api.post(api.url("/v2/discussion/" + id + "/comments"), p));
    }

    public void uncomment(String id, String commentId) throws ApiError, IOException, JSONException {
        // Removing a comment uses the singular comment/{commentId} segment, not the plural
        // comments path used to list and add.
        api.delete(api.url("/v2/discussion/" + id + "/comment/" + commentId));
    }
}
