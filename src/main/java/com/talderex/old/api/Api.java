/*
 * Wraps BaseApi so that each request returns a JSONObject: each override takes the String body
 * that BaseApi.parseResponse returns and parses it again as one JSON object. An HTTP status of 300
 * or more still arrives as ApiError and a transport failure as IOException. A body that is not a
 * single JSON object, such as an array or an empty body, ends in JSONException.
 */
package com.talderex.old.api;

import android.content.Context;

import com.talderex.old.api.http.HttpClientUtils;
import com.talderex.old.api.http.RequestParams;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Api extends BaseApi {

    public Api(Context context, String key, String secret, String cb) {
        // A null client makes the BaseApi constructor build its default client through
        // HttpClientUtils.
        this(context, key, secret, cb, null);
    }

    public Api(Context context, String key, String secret, String cb, HttpClient client) {
        super(context, key, secret, cb, client);
    }

    public void setUserAgent(String userAgent) {
        // Replaces the user agent that the BaseApi constructor set on the same client.
        HttpClientUtils.setUserAgent(client, userAgent);
    }

    @Override
    public JSONObject get(String url) throws ApiError, IOException, JSONException {
        return get(url, null);
    }

    /**
     * 此处要做一次类型转换
     */
    @Override
    public JSONObject get(String url, RequestParams params) throws ApiError, IOException, JSONException {
        // super.get adds apikey and udid to the query even when params is null, so get(url) gets
        // them too.
        return new JSONObject(super.get(url, params).toString());
    }

    /**
     * 此处要做一次类型转换
     */
    @Override
    public JSONObject post(String url, RequestParams params) throws ApiError, IOException, JSONException {
        return new JSONObject(super.post(url, params).toString());
    }

    /**
     * 此处要做一次类型转换
     */
    @Override
    public JSONObject post(String url, RequestParams params, boolean addApikey) throws ApiError, IOException, JSONException {
        return new JSONObject(super.post(url, params, addApikey).toString());
    }

    @Override
    public JSONObject put(String url, RequestParams params) throws ApiError, IOException, JSONException {
        return new JSONObject(super.put(url, params).toString());
    }

    @Override
    public JSONObject delete(String url) throws ApiError, IOException, JSONException {
        return new JSONObject(super.delete(url).toString());
    }
}
