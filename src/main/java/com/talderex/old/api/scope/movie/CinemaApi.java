/*
 * Queries cinemas and their schedules, and likes or unlikes a cinema. Each method collects query
 * fields and adds the client field whenever client is non-null. It passes them with a path to the
 * shared Api and wraps the JSON reply in Cinemas, CompactCinema or Schedules. Because setClient
 * can change client, a new value applies to every later request from the same instance.
 */
package com.talderex.old.api.scope.movie;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.movie.Cinemas;
import com.talderex.old.model.movie.CompactCinema;
import com.talderex.old.model.movie.Schedules;

import java.io.IOException;

import org.json.JSONException;

public class CinemaApi {
    public final Api api;
    private String client;

    public CinemaApi(Api api) {
        this.api = api;
    }

    public CinemaApi(Api api, String client) {
        this.api = api;
        this.client = client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public Cinemas getCinemaNearby(double lat, double lng, String city) throws IOException, ApiError, JSONException {
        // Defaults to the first page of 30 cinemas.
        return getCinemaNearby(lat, lng, city, 0, 30);
    }

    public Cinemas getCinemaNearby(double lat, double lng, String city, int start, int count) throws IOException,
            ApiError, JSONException {
        RequestParams params = new RequestParams();
        // A coordinate is sent only when strictly positive, so 0 and negative values are left out;
        // lat 31.2 with lng -0.1 sends lat alone.
        if (lat > 0) {
            params.put("lat", String.valueOf(lat));
        }
        if (lng > 0) {
            params.put("lng", String.valueOf(lng));
        }
        params.put("start", String.valueOf(start));
        // A count of zero or less omits the field, while start and city are always sent.
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        params.put("city", city);
        if (client != null) {
            params.put("client", client);
        }
        return new Cinemas(api.get(api.url("/v2/movie/cinemas/nearby", false), params));
    }

    public Cinemas getCinemaMine(int start, int count) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        // This listing calls url with the path alone, unlike the other lookups in this class.
        return new Cinemas(api.get(api.url("/v2/movie/cinemas/mine"), params));
    }

    public void like(String cinemaId) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        // Liking is a POST to the like path; unlike sends DELETE to the same path with no client
        // field.
        api.post(api.url("/v2/movie/cinema/" + cinemaId + "/like"), params);
    }

    public void unlike(String cinemaId) throws IOException, ApiError, JSONException {
        api.delete(api.url("/v2/movie/cinema/" + cinemaId + "/like"));
    }

    public CompactCinema getCinema(String cinemaId) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        // %1$s is replaced by cinemaId, so id "42" gives /v2/movie/cinema/42.
        return new CompactCinema(api.get(api.url(String.format("/v2/movie/cinema/%1$s", cinemaId), false), params));
    }

    public Cinemas getChain(String chainId, int start, int count) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        return new Cinemas(api.get(api.url(String.format("/v2/movie/cinemas/chain/%1$s", chainId), false), params));
    }

    public Schedules getSchedule(String cinemaId, String subjectId, String date, int start, int count)
            throws IOException,
            ApiError,
            JSONException {
        RequestParams params = new RequestParams();
        params.put("date", date);
        // subjectId is optional: when null, no sid field is sent, while date is always sent.
        if (subjectId != null) {
            params.put("sid", subjectId);
        }
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        return new Schedules(api.get(api.url(String.format("/v2/movie/cinema/%1$s/schedule", cinemaId), false), params));
    }
}
