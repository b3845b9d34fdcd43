/*
 * Covers online events end to end: creating, editing, reading and deleting one, joining or
 * quitting, liking, listing participants, photos and discussions, uploading photos, and browsing
 * paged event lists. Each method fills RequestParams, resolves a /v2/online or /v2/onlines path
 * through the shared Api, calls the verb that matches the action, and wraps any JSON reply in the
 * model type it returns. The browsing lists other than list ask for thumb photos with a count of 4
 * and differ by cate value or by the user path they query. Boolean options are sent as "true" or
 * left out, except cascade_invite and pos, which send an empty string when false.
 */
package com.talderex.old.api.scope;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.Discussion;
import com.talderex.old.model.DiscussionList;
import com.talderex.old.model.NotificationList;
import com.talderex.old.model.Online;
import com.talderex.old.model.OnlineList;
import com.talderex.old.model.Photo;
import com.talderex.old.model.PhotoList;
import com.talderex.old.model.UserList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class OnlineApi {

    /**
     * Shared client through which every request in this class is made.
     */
    public final Api api;

    public OnlineApi(Api api) {
        this.api = api;
    }

    public Online get(String id) throws ApiError, IOException, JSONException {
        return new Online(api.get(api.url("/v2/online/" + id)));
    }

    /**
     * begin_time and end_time are passed through exactly as given, with no parsing or checking
     * here.
     */
    public Online add(String title, String desc, String begin_time, String end_time,
            String related_url, boolean cascade_invite, String tags) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("title", title);
        p.put("desc", desc);
        p.put("begin_time", begin_time);
        p.put("end_time", end_time);
        p.put("related_url", related_url);
        p.put("cascade_invite", cascade_invite ? "true" : "");
        p.put("tags", tags);
        return new Online(api.post(api.url("/v2/onlines"), p));
    }

    public Online update(String id, String title, String desc, String begin_time, String end_time,
            String related_url, boolean cascade_invite, String tags) throws ApiError, IOException,
            JSONException {
        // Builds the same parameter set as add; only the put verb and the per-event path differ.
        RequestParams p = new RequestParams();
        p.put("title", title);
        p.put("desc", desc);
        p.put("begin_time", begin_time);
        p.put("end_time", end_time);
        p.put("related_url", related_url);
        p.put("cascade_invite", cascade_invite ? "true" : "");
        p.put("tags", tags);
        return new Online(api.put(api.url("/v2/online/" + id), p));
    }

    public void delete(String id) throws ApiError, IOException, JSONException {
        api.delete(api.url("/v2/online/" + id));
    }

    public UserList participants(String id, int start, int count) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        return new UserList(api.get(api.url("/v2/online/" + id + "/participants"), p));
    }

    public void join(String id) throws ApiError, IOException, JSONException {
        // Joining posts with no parameters to the participants path, and quit sends delete to that
        // same path, so one URL lists, joins and leaves depending on the verb.
        api.post(api.url("/v2/online/" + id + "/participants"), null);
    }

    public void quit(String id) throws ApiError, IOException, JSONException {
        api.delete(api.url("/v2/online/" + id + "/participants"));
    }

    public void like(String id) throws ApiError, IOException, JSONException {
        api.post(api.url("/v2/online/" + id + "/like"), null);
    }

    public void unlike(String id) throws ApiError, IOException, JSONException {
        api.delete(api.url("/v2/online/" + id + "/like"));
    }

    public PhotoList minePhotos(String id, int start, int count, String order, String sortby,
            boolean pos) throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        p.put("order", order);
        p.put("sortby", sortby);
        p.put("pos", pos ? "true" : "");
        // Same paging and sort parameters as photos, but read from the mine_photos sub-path.
        return new PhotoList(api.get(api.url("/v2/online/" + id + "/mine_photos"), p));
    }

    public PhotoList photos(String id, int start, int count, String order, String sortby,
            boolean pos) throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        p.put("order", order);
        p.put("sortby", sortby);
        p.put("pos", pos ? "true" : "");
        return new PhotoList(api.get(api.url("/v2/online/" + id + "/photos"), p));
    }

    public Photo upload(String id, String desc, File file) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("desc", desc);
        // The file goes in the image field; the InputStream overload below posts the same fields
        // to the same path with a stream instead.
        p.put("image", file);
        return new Photo(api.post(api.url("/v2/online/" + id + "/photos"), p));
    }

    public Photo upload(String id, String desc, InputStream stream) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("desc", desc);
        p.put("image", stream);
        return new Photo(api.post(api.url("/v2/online/" + id + "/photos"), p));
    }

    public DiscussionList discussions(String id, int start, int count) throws ApiError,
            IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        return new DiscussionList(api.get(api.url("/v2/online/" + id + "/discussions"), p));
    }

    public Discussion discusss(String id, String title, String content) throws ApiError,
            IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("title", title);
        p.put("content", content);
        // Posting to the discussions path that discussions reads from creates a discussion, and
        // the reply is parsed as that Discussion.
        return new Discussion(api.post(api.url("/v2/online/" + id + "/discussions"), p));
    }

    public OnlineList dayList(int start, int count, boolean mix) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        // cate selects which list is returned: day here, week and latest in the two methods below.
        p.put("cate", "day");
        // photo_cate thumb and photo_count 4 are repeated in weekList, latestList and every
        // joinList overload.
        p.put("photo_cate", "thumb");
        p.put("photo_count", "4");
        // mix is sent only when true; a false value leaves the field out entirely.
        if (mix) {
            p.put("mix", "true");
        }
        // Resolves the path with false as the second url argument, as weekList does.
        return new OnlineList(api.get(api.url("/v2/onlines", false), p));
    }

    public OnlineList dayList(int start, int count) throws ApiError, IOException, JSONException {
        // Shorthand for dayList with mix off.
        return dayList(start, count, false);
    }

    public OnlineList weekList(int start, int count) throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        p.put("cate", "week");
        p.put("photo_cate", "thumb");
        p.put("photo_count", "4");
        return new OnlineList(api.get(api.url("/v2/onlines", false), p));
    }

    public OnlineList latestList(int start, int count) throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        p.put("cate", "latest");
        p.put("photo_cate", "thumb");
        p.put("photo_count", "4");
        // Unlike dayList and weekList, this resolves the path with the one-argument url overload.
        return new OnlineList(api.get(api.url("/v2/onlines"), p));
    }

    /**
     * Three overloads share the user_participated path and each adds its extra flags only when
     * true, so joinList(u, 0, 20, false, false) sends the same parameters as joinList(u, 0, 20).
     */
    public OnlineList joinList(String user_id, int start, int count) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        p.put("photo_cate", "thumb");
        p.put("photo_count", "4");
        return new OnlineList(api.get(api.url("/v2/online/user_participated/" + user_id), p));
    }

    public OnlineList joinList(String user_id, int start, int count, boolean exclude_expired)
            throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        p.put("photo_cate", "thumb");
        p.put("photo_count", "4");
        if (exclude_expired) {
            p.put("exclude_expired", "true");
        }
        return new OnlineList(api.get(api.url("/v2/online/user_participated/" + user_id), p));
    }

    public OnlineList joinList(String user_id, int start, int count, boolean exclude_expired,
            boolean uploaded) throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        p.put("photo_cate", "thumb");
        p.put("photo_count", "4");
        if (exclude_expired) {
            p.put("exclude_expired", "true");
        }
        if (uploaded) {
            p.put("uploaded", "true");
        }
        return new OnlineList(api.get(api.url("/v2/online/user_participated/" + user_id), p));
    }

    public OnlineList list(String user_id, int start, int count) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        p.put("start", Integer.toString(start));
        p.put("count", Integer.toString(count));
        // Created events come from user_created/{id}/owned and, unlike joinList, carry no photo
        // parameters.
        return new OnlineList(api.get(api.url("/v2/online/user_created/" + user_id + "/owned"), p));
    }

    public NotificationList notifications() throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        // Reads the general /v2/notifications path, narrowed to online events by the scope
        // parameter.
        p.put("scope", "online");
        return new NotificationList(api.get(api.url("/v2/notifications"), p));
    }

}
