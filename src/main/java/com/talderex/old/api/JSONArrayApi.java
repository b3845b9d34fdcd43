package com.talderex.old.api;

import android.content.Context;

import com.talderex.old.api.http.RequestParams;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class enables you to return a JSONArray object rather than a JSONObject
 *
 * @see Api
 */
public class JSONArrayApi extends BaseApi {

    public JSONArrayApi(Context c, String key, String secret, String cb) {
        super(c, key, secret, cb);
    }

    public JSONArrayApi(Context context, String key, String secret, String cb, HttpClient client) {
        super(context, key, secret, cb, client);
    }

    /**
     * Casts the result to JSONArray if request succeed
     */
    @Override
    public JSONArray get(String url) throws ApiError, IOException, JSONException {
        // super.get(url) dispatches back to get(url, params) below, so the body is parsed into a
        // JSONArray twice. A body that is a JSON object raises JSONException.
        return new JSONArray(super.get(url).toString());
    }

    /**
     * Casts the result to JSONArray if request succeed
     */
    @Override
    public JSONArray get(String url, RequestParams params) throws ApiError, IOException, JSONException {
        // When a non-array body raises JSONException here, the request has already succeeded on
        // the server.
        return new JSONArray(super.get(url, params).toString());
    }

    /**
     * Casts the result to JSONArray if request succeed
     */
    @Override
    public JSONArray post(String url, RequestParams params) throws ApiError, IOException, JSONException {
        return new JSONArray(super.post(url, params).toString());
    }
    
    /**
     * Casts the result to JSONArray if request succeed
     */
    @Override
    public JSONArray post(String url, RequestParams params, boolean addApikey) throws ApiError, IOException, JSONException {
        // super.post(url, params, addApikey) calls this class's post(url, params), so the body is
        // parsed twice.
        return new JSONArray(super.post(url, params, addApikey).toString());
    }

    /**
     * Casts the result to JSONArray if request succeed
     */
    @Override
    public JSONArray put(String url, RequestParams params) throws ApiError, IOException, JSONException {
        return new JSONArray(super.put(url, params).toString());
    }

    /**
     * Casts the result to JSONArray if request succeed
     */
    @Override
    public JSONArray delete(String url) throws ApiError, IOException, JSONException {
        return new JSONArray(super.delete(url).toString());
    }
}
