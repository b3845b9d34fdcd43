/*
 * Sends app-level movie requests: reading the sticky item and reporting favourite cinemas. Each
 * one adds the client field only when a client has been set by the constructor or setClient.
 */
package com.talderex.old.api.scope.movie;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.movie.AppSticky;

import java.io.IOException;

import org.json.JSONException;

public class AppApi {
    public final Api api;
    /**
     * Null unless set; while null, the client field is left out of both requests.
     */
    private String client;

    public AppApi(Api api) {
        this.api = api;
    }

    public AppApi(Api api, String client) {
        this.api = api;
        this.client = client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public AppSticky appSticky() throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        return new AppSticky(api.get(api.url("/v2/movie/app_sticky", false), params));
    }

    public void appFavCinemas(String mac, String location, String userId, String cinemaIds) throws IOException,
            ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("mac_addr", mac);
        if (location != null) {
            params.put("loc_id", location);
        } else {
            // A missing location is sent as "0" rather than omitted, and user_id below follows the
            // same rule.
            params.put("loc_id", "0");
        }
        if (userId != null) {
            params.put("user_id", userId);
        } else {
            params.put("user_id", "0");
        }
        params.put("cinema_ids", cinemaIds);
        if (client != null) {
            params.put("client", client);
        }
        // Unlike the other POSTs in these classes, this one passes true as a third argument to
        // post; the reply is discarded.
        api.post(api.url("/v2/movie/app_favorite_cinemas", false), params, true);
    }

}
