/*
 * Fetches a user by id and posts app feedback, both through a public Api field that callers can
 * also use directly.
 */
package com.talderex.old.api.scope.group;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.group.User;

import java.io.IOException;

import org.json.JSONException;

public class UserApi {
    public final Api api;

    public UserApi(Api api) {
        this.api = api;
    }

    public User get(String uid) throws ApiError, IOException, JSONException {
        // The user id is appended after /v2/user/ with no trailing slash.
        return new User(api.get(api.url("/v2/user/" + uid)));
    }

    public void sendFeedBack(String summary, String app_version, String phone_version, String network)
            throws ApiError,
            IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("summary", summary);
        params.put("app_version", app_version);
        params.put("phone_version", phone_version);
        params.put("network", network);
        // Each of the four arguments becomes a form field of the same name, and the reply is
        // discarded.
        api.post(api.url("/v2/group/feedback"), params);
    }
}
