/*
 * Fetches the user's notifications and marks them read by posting id lists to
 * /v2/notification/read. Ids travel in two underscore-joined parameters, notification_ids and
 * reply_notify_ids. These are built either from caller arrays or by splitting a fetched
 * NotificationList on each item's cate. A parameter with no ids is left out.
 */
package com.talderex.old.api.scope;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.Notification;
import com.talderex.old.model.NotificationList;

import java.io.IOException;

import priberix.old.log.NLog;

import org.json.JSONException;

public class NotificationApi {

    private static final String TAG = "Api";
    public final Api api;

    public NotificationApi(Api api) {
        this.api = api;
    }

    /**
     * Joins with underscores and no trailing separator, so {"4","8","15"} gives "4_8_15"; both
     * callers pass only non-empty arrays.
     */
    private String join(String[] list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length; i++) {
            sb.append(list[i]);
            if (i < list.length - 1) {
                sb.append("_");
            }
        }
        return sb.toString();
    }

    public void readNotifications(String[] notification_ids, String[] reply_notify_ids)
            throws ApiError, IOException, JSONException {
        RequestParams p = new RequestParams();
        // A null or empty array skips its parameter, and if both are skipped the post goes out
        // with no ids at all.
        if (notification_ids != null && notification_ids.length > 0) {
            p.put("notification_ids", join(notification_ids));
        }
        if (reply_notify_ids != null && reply_notify_ids.length > 0) {
            p.put("reply_notify_ids", join(reply_notify_ids));
        }
        api.post(api.url("/v2/notification/read"), p);
    }

    public void readNotifications(NotificationList list) throws ApiError, IOException,
            JSONException {
        RequestParams p = new RequestParams();
        StringBuilder notificationIds = new StringBuilder();
        StringBuilder replyIds = new StringBuilder();
        for (int i = 0; i < list.num; i++) {
            Notification n = list.item(i);
            // Items whose cate is exactly "notification" go to notification_ids; every other cate
            // is treated as a reply notification.
            if (n.cate.equals("notification")) {
                notificationIds.append(n.id);
                notificationIds.append("_");
            } else {
                replyIds.append(n.id);
                replyIds.append("_");
            }
        }
        String nids = notificationIds.toString();
        String rids = replyIds.toString();
        // Every id was appended with a trailing underscore, so the last one is cut off: "3_5_"
        // becomes "3_5".
        if (nids.length() > 0) {
            if (nids.endsWith("_")) {
                nids = nids.substring(0, nids.length() - 1);
            }
            NLog.d(TAG, "nids " + nids);
            p.put("notification_ids", nids);
        }
        if (rids != null && rids.length() > 0) {
            if (rids.endsWith("_")) {
                rids = rids.substring(0, rids.length() - 1);
            }
            NLog.d(TAG, "rids " + rids);
            p.put("reply_notify_ids", rids);
        }

        NLog.d(TAG, "para = " + p.toString());

        api.post(api.url("/v2/notification/read"), p);
    }

    public NotificationList getNotifications() throws ApiError, JSONException, IOException {
        // Reads the full notification list with no parameters; its items can be passed back to the
        // list overload of readNotifications.
        return new NotificationList(api.get(api.url("/v2/notification")));
    }

}
