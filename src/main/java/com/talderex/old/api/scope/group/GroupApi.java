/*
 * Builds requests for group endpoints and turns each JSON reply into a model object. Every method
 * assembles a path under /v2/group and may fill a RequestParams with query or form fields. It
 * hands both to the shared Api instance and passes the returned JSON to a model constructor such
 * as Group, Groups, Users, Tags, JoinError or Reason. The class holds nothing but that Api
 * reference, so calls need no particular order. Transport, server and JSON parsing errors reach
 * the caller unchanged through the declared exceptions.
 */
package com.talderex.old.api.scope.group;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.group.Group;
import com.talderex.old.model.group.Groups;
import com.talderex.old.model.group.JoinError;
import com.talderex.old.model.group.Reason;
import com.talderex.old.model.group.Tags;
import com.talderex.old.model.group.Users;

import java.io.IOException;

import org.json.JSONException;

public class GroupApi {

    /**
     * Shared client that builds URLs and performs GET and POST; every method here goes through it.
     */
    private final Api mApi;

    public GroupApi(Api api) {
        mApi = api;
    }

    /*
     * API for group
     */
    public Group getGroup(String gid) throws ApiError, IOException, JSONException {
        // The group id is concatenated into the path exactly as given, with no encoding, and the
        // trailing slash is part of the path.
        return new Group(mApi.get(mApi.url("/v2/group/" + gid + "/")));
    }

    public Groups getRelatedGroups(String gid) throws ApiError, IOException, JSONException {
        return new Groups(mApi.get(mApi.url("/v2/group/" + gid + "/related")));
    }

    public Groups guess() throws ApiError, IOException, JSONException {
        return new Groups(mApi.get(mApi.url("/v2/group/guess/")));
    }

    /**
     * Paging is by offset: start is the index of the first result and count the page size, both
     * sent as decimal strings, so start 20 and count 10 go out as "20" and "10".
     */
    public Groups search(String s, int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("q", s);
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        // Unlike the id-based lookups, the search, tags and tag-groups requests pass false as the
        // second argument to url.
        return new Groups(mApi.get(mApi.url("/v2/group/group_search", false), params));
    }

    public Tags tags(int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Tags(mApi.get(mApi.url("/v2/group/tags", false), params));
    }

    public Groups getGroupsByTag(String q, int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("q", q);
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Groups(mApi.get(mApi.url("/v2/group/tag_groups", false), params));
    }

    public Groups getUserGroup(String uid, int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        // The user id goes into the path, and the paging fields are sent as parameters;
        // getUserManagedGroup below differs only in its final path segment.
        return new Groups(mApi.get(mApi.url("/v2/group/people/" + uid + "/joined_groups"), params));
    }

    public Groups getUserManagedGroup(String uid, int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Groups(mApi.get(mApi.url("/v2/group/people/" + uid + "/managed_groups"), params));
    }

    public Users getGroupMembers(String gid, int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Users(mApi.get(mApi.url("/v2/group/" + gid + "/members"), params));
    }

    /**
     * Joining is a POST whose reply is wrapped in JoinError; only this overload sends a reason
     * field.
     */
    public JoinError joinGroup(String gid, String type, String reason) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("reason", reason);
        return new JoinError(mApi.post(mApi.url("/v2/group/" + gid + "/join"), params));
    }

    /**
     * The same join request without a reason field.
     */
    public JoinError joinGroup(String gid, String type) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("type", type);
        return new JoinError(mApi.post(mApi.url("/v2/group/" + gid + "/join"), params));
    }

    public Reason getReason() throws ApiError, IOException, JSONException {
        return new Reason(mApi.get(mApi.url("/v2/group/delete_reasons")));
    }

}
