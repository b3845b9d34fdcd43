/*
 * Queues every usage call onto one background thread, which appends the event to a JSON array in
 * SharedPreferences and then tries to upload the whole array. Only a 2xx reply clears the stored
 * array; a failed or throwing upload leaves it to be sent again with the next event. onBind and
 * unBind change the user id and token held in AppInfo, which later events and uploads read.
 */
package com.talderex.amonsul;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talderex.amonsul.constant.AppInfo;
import com.talderex.amonsul.model.StatEvent;
import com.talderex.amonsul.utils.EventUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Usage statistics. Each call records a StatEvent in a JSON array kept in SharedPreferences; one
 * background thread then uploads every kept event and drops them once the server accepts them.
 */
public class MobileStat {

    private static final String STAT_URL = "https://api.talderex.com/v2/stat/events";
    private static final String SP_NAME = "amonsul_stat";
    private static final String SP_KEY_EVENTS = "events";

    /**
     * One thread runs every read, append and write of the stored array in turn, so two events
     * never overwrite each other's copy.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void onResume(Context context) {
        addEvent(context, new StatEvent("resume", context.getClass().getName()));
    }

    public static void onPause(Context context) {
        addEvent(context, new StatEvent("pause", context.getClass().getName()));
    }

    public static void onEvent(Context context, String eventId) {
        addEvent(context, new StatEvent("event", eventId));
    }

    public static void onBind(Context context, String userId, String accessToken) {
        AppInfo.setUserId(userId);
        AppInfo.setToken(accessToken);
    }

    public static void unBind(Context context) {
        AppInfo.setUserId("");
        AppInfo.setToken("");
    }

    private static void addEvent(Context context, final StatEvent event) {
        // The application context lets the queued task outlive the calling activity without
        // holding on to it.
        final Context c = context.getApplicationContext();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                try {
                    // A missing key starts an empty array; stored text that fails to parse throws,
                    // and the new event is dropped by the catch below.
                    JSONArray ets = new JSONArray(sp.getString(SP_KEY_EVENTS, "[]"));
                    ets.put(event.toJson(c, false));
                    // The array is saved before uploading so that a failed upload keeps it: after
                    // three failed calls three events wait, and a fourth call sends all four and
                    // clears them.
                    sp.edit().putString(SP_KEY_EVENTS, ets.toString()).commit();
                    if (upload(EventUtils.getEventsBytes(c, ets))) {
                        sp.edit().remove(SP_KEY_EVENTS).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * POSTs the payload as JSON, with the bound user's token when there is one; true on a 2xx.
     */
    private static boolean upload(byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(STAT_URL).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        if (!TextUtils.isEmpty(AppInfo.getToken())) {
            conn.setRequestProperty("Authorization", "Bearer " + AppInfo.getToken());
        }
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        int code = conn.getResponseCode();
        conn.disconnect();
        // code / 100 keeps the hundreds digit: 204 gives 2 and counts as accepted, 302 gives 3 and
        // does not.
        return code / 100 == 2;
    }
}
