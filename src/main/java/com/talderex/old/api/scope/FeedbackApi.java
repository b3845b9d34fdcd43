/*
 * Submits a feedback question to a separate help host instead of a /v2 path on the main API,
 * dropping optional fields that are blank.
 */
package com.talderex.old.api.scope;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;

import java.io.IOException;

import org.json.JSONException;

public class FeedbackApi {

    private static final String TAG = FeedbackApi.class.getName();

    /**
     * Passed as the host argument of the three-argument url overload in feedback.
     */
    private static final String FEEDBACK_API_HOST = "help.talderex.com";

    private final Api api;

    /**
     * Numeric codes a caller passes as the qtype argument of feedback.
     */
    public static final int ANDROID_FM = 31;
    public static final int ANDROID_READ = 21;
    public static final int ANDROID_MOVIE = 41;
    public static final int ANDROID_TIMELINE = 13;
    public static final int ANDROID_GROUP = 11;

    public FeedbackApi(Api api) {
        this.api = api;
    }

    public void feedback(String user, String title, String content, int qtype, String version)
            throws ApiError, JSONException, IOException {
        RequestParams p = new RequestParams();
        // user, title and version are dropped when null or whitespace only. content and qtype are
        // sent every time, with qtype as its decimal string, so ANDROID_FM goes out as "31".
        if (user != null && !user.trim().equals("")) {
            p.put("user", user);
        }
        if (title != null && !title.trim().equals("")) {
            p.put("title", title);
        }
        p.put("content", content);
        p.put("qtype", String.valueOf(qtype));
        if (version != null && !version.trim().equals("")) {
            p.put("version", version);
        }
        api.post(api.url(FEEDBACK_API_HOST, "/help/api/questions", false), p);
    }
}
