/*
 * Wraps two ad endpoints on the shared Api: fetching the splash ad list sized for the screen, and
 * posting ad stats. Each reply is parsed by the @Expose-only Gson into a model. setHeigthWidth
 * must run before requestDoubanAds, or both sizes are sent as 0.
 */
package com.talderex.api.scope;

import com.talderex.api.JsonUtils;
import com.talderex.model.ad.AdStatResponse;
import com.talderex.model.ad.DoubanAds;
import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;

import java.io.IOException;

import org.json.JSONException;

/**
 * The splash ad service on the API host.
 */
public class DoubanAdApi {

    private final Api api;
    /**
     * Both stay 0 until setHeigthWidth is called; that method takes height first, then width.
     */
    private int height;
    private int width;

    public DoubanAdApi(Api api) {
        this.api = api;
    }

    public void setHeigthWidth(int height, int width) {
        this.height = height;
        this.width = width;
    }

    /**
     * GET /v2/ads/splash?height=&width= (Api adds apikey and udid).
     */
    public DoubanAds requestDoubanAds() throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("height", String.valueOf(height));
        p.put("width", String.valueOf(width));
        // The Api's reply is turned back into text and parsed, so a key missing from it leaves the
        // matching field at its Java default, 0 or null.
        return JsonUtils.getGson().fromJson(api.get(api.url("/v2/ads/splash"), p).toString(), DoubanAds.class);
    }

    /**
     * POST /v2/ads/stat, a form with apikey and data (the JSON list of AdStat).
     */
    public AdStatResponse reportAdStat(String json) throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("data", json);
        return JsonUtils.getGson().fromJson(api.post(api.url("/v2/ads/stat"), p, true).toString(),
                AdStatResponse.class);
    }
}
