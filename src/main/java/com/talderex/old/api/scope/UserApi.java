/*
 * Looks up one user through the shared Api by appending the given name to /v2/user/ and wrapping
 * the reply in User.
 */
package com.talderex.old.api.scope;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.model.User;

import java.io.IOException;

import org.json.JSONException;

public class UserApi {

    public final Api api;

    public UserApi(Api api) {
        this.api = api;
    }

    public User get(String name) throws ApiError, IOException, JSONException {
        return new User(api.get(api.url("/v2/user/" + name)));
    }

}
