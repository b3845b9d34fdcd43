/*
 * Covers movie listings, tags, schedules, trailers, details and coupons. Each method builds a
 * RequestParams, adds the client field when it is non-null, formats the movie or other id into the
 * path with String.format, and wraps the shared Api's JSON reply in a model object. Most calls
 * pass false as the second argument to url. The favourite-site and coupon-list calls pass true,
 * and getMovieDetails passes none. The two favourite-site methods also copy the Api's key into the
 * query as apikey, and both coupon lookups check their argument before sending anything.
 */
package com.talderex.old.api.scope.movie;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.movie.CompactMovie;
import com.talderex.old.model.movie.Coupon;
import com.talderex.old.model.movie.Coupons;
import com.talderex.old.model.movie.MovieTags;
import com.talderex.old.model.movie.Movies;
import com.talderex.old.model.movie.Schedules;
import com.talderex.old.model.movie.SubjectScheduleSites;
import com.talderex.old.model.movie.Trailer;

import java.io.IOException;

import org.json.JSONException;

public class MovieApi {
    public final Api api;
    /**
     * Optional client field; null means it is omitted. It changes only through a constructor or
     * setClient.
     */
    private String client;

    public MovieApi(Api api) {
        this.api = api;
    }

    public MovieApi(Api api, String client) {
        this.api = api;
        this.client = client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    /**
     * Movies showing in a city, paged by offset with start and count; getComing below uses the
     * same fields.
     */
    public Movies getNowPlaying(String city, int start, int count) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("city", city);
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        return new Movies(api.get(api.url("/v2/movie/nowplaying", false), params));
    }

    public Movies getComing(String city, int start, int count) throws IOException,
            ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("city", city);
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        return new Movies(api.get(api.url("/v2/movie/coming", false), params));
    }

    public MovieTags getMovieTags(String movieId, int count) throws IOException,
            ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        return new MovieTags(api.get(api.url(String.format("/v2/movie/subject/%1$s/tags", movieId), false), params));
    }

    /**
     * Every field is sent, including lat and lng even when they are 0.0, unlike getScheduleSites,
     * which drops zero coordinates.
     */
    public Schedules getSchedule(String movie_id, String date, String city, String district, double lat, double lng,
            int start,
            int count) throws IOException,
            ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("date", date);
        params.put("city", city);
        params.put("district", district);
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        return new Schedules(api.get(api.url(String.format("/v2/movie/subject/%1$s/schedule", movie_id), false),
                params));
    }

    public SubjectScheduleSites getScheduleSites(String movie_id, String city, double lat, double lng, String date,
            int start, int count) throws IOException,
            ApiError, JSONException {
        RequestParams params = new RequestParams();
        // A coordinate is omitted only when it is exactly 0, so negative values are still sent:
        // lat -33.9 is kept while lat 0.0 is dropped. A null date is also omitted.
        if (lat != 0) {
            params.put("lat", String.valueOf(lat));
        }
        if (lng != 0) {
            params.put("lng", String.valueOf(lng));
        }
        params.put("city", city);
        if (date != null) {
            params.put("date", date);
        }

        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        return new SubjectScheduleSites(api.get(
                api.url(String.format("/v2/movie/subject/%1$s/schedule_sites", movie_id), false), params));
    }

    public SubjectScheduleSites getFavScheduleSites(String subject_id, String city, String date, String fav_cinema_ids,
            int start, int count) throws IOException,
            ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("city", city);
        params.put("date", date);
        params.put("fav_cinema_ids", fav_cinema_ids);

        // The key comes from the Api itself and travels as an ordinary query field, while true is
        // passed as the second argument to url.
        params.put("apikey", api.getApikey());

        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        return new SubjectScheduleSites(
                api.get(api.url(String.format("/v2/movie/subject/%1$s/fav_schedule_sites", subject_id), true), params));
    }

    /**
     * Same fields and flags as getFavScheduleSites, but sent to the fav_sites path.
     */
    public SubjectScheduleSites getFavSites(String subject_id, String city, String date, String fav_cinema_ids,
            int start, int count) throws IOException,
            ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("city", city);
        params.put("date", date);
        params.put("fav_cinema_ids", fav_cinema_ids);

        params.put("apikey", api.getApikey());

        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        return new SubjectScheduleSites(
                api.get(api.url(String.format("/v2/movie/subject/%1$s/fav_sites", subject_id), true), params));
    }

    /**
     * Zero coordinates are left out as in getScheduleSites, but here date is always sent.
     */
    public SubjectScheduleSites getBookableScheduleSites(String subject_id, String city, double lat, double lng,
            String date,
            int start, int count) throws IOException,
            ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("city", city);
        if (lat != 0) {
            params.put("lat", String.valueOf(lat));
        }
        if (lng != 0) {
            params.put("lng", String.valueOf(lng));
        }
        params.put("date", date);
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (client != null) {
            params.put("client", client);
        }
        return new SubjectScheduleSites(
                api.get(api.url(String.format("/v2/movie/subject/%1$s/bookable_schedule_sites", subject_id), false),
                        params));
    }

    public Trailer getTrailer(String trailerId) throws IOException,
            ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        return new Trailer(api.get(api.url(String.format("/v2/movie/trailer/%1$s/details", trailerId), false), params));
    }

    public CompactMovie getMovieDetails(String movieId) throws ApiError, JSONException, IOException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        // The only lookup in this class that calls url with the path alone.
        return new CompactMovie(api.get(api.url(String.format("/v2/movie/subject/%1$s/details", movieId)), params));
    }

    public Coupons getCoupons(int start, int count) throws ApiError, JSONException, IOException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        return new Coupons(api.get(api.url("/v2/movie/coupon_entries", true), params));
    }

    public Coupon getCoupon(String id) throws ApiError, JSONException, IOException {
        // A null, empty or whitespace-only id raises IllegalArgumentException before any request
        // is made; "  " fails once trimmed.
        if (id == null || id.trim().equals("")) {
            throw new IllegalArgumentException("id must be defined");
        }
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        return new Coupon(api.get(api.url(String.format("/v2/movie/coupon_entry/%1$s", id), false), params));
    }

    public Coupon newCoupon(String code) throws ApiError, JSONException, IOException {
        // Same guard as getCoupon; only the check uses the trimmed value, so " A1 " is sent with
        // its spaces.
        if (code == null || code.trim().equals("")) {
            throw new IllegalArgumentException("code must be defined");
        }
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        params.put("code", code);
        // Creating a coupon posts to the same coupon_entries path that getCoupons reads with GET.
        return new Coupon(api.post(api.url("/v2/movie/coupon_entries", true), params));
    }
}
