/*
 * Shares to Renren. authorize uses the token response type, so the token arrives in the redirect
 * itself and RenrenToken parses and saves it without a separate exchange. sendShare and
 * getUserInfo post to the single REST server URL, name the API method in a method parameter and
 * sign each request with an md5 sig built from the sorted parameters and the app secret. The token
 * loads from preferences at construction and its access token is sent without a validity check.
 * Results come back through the SnsListener.
 */
package com.talderex.sns.lib.renren;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talderex.sns.ShareAuthDialog;
import com.talderex.sns.ShareParameter;
import com.talderex.sns.lib.SnsListener;
import com.talderex.sns.lib.SnsShare;
import com.talderex.sns.util.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talderex.old.api.http.RequestParams;

import java.io.InputStream;

public class RenrenShare extends SnsShare {

    private RenrenToken token;
    /**
     * Assigned only by getInstance; the constructors do not set it.
     */
    public static RenrenShare instance;

    /**
     * The authorize page, and the one REST endpoint that every API call here posts to.
     */
    private final String AUTHORIZE_URL = "https://graph.renren.com/oauth/authorize";
    private final String RESTSERVER_URL = "https://api.renren.com/restserver.do";

    public RenrenShare(Context context) {
        super(context);

        if (token == null) {
            token = new RenrenToken(context);
        }
    }

    /**
     * Lazily builds one shared instance; the first caller's context is kept and later contexts are
     * ignored.
     */
    public static RenrenShare getInstance(Context ctx) {

        if (instance == null) {
            instance = new RenrenShare(ctx);
        }
        return instance;
    }

    public RenrenShare(Context context, String appkey, String appsecret, String redirecturl) {
        super(context, appkey, appsecret, redirecturl);

        if (token == null) {
            token = new RenrenToken(context);
        }
    }

    @Override
    public boolean isAuthorized() {
        // False when there is no token object; otherwise the token's own validity check decides.
        return token != null && token.isValidateAccessToken();
    }

    @Override
    public boolean authorize(Activity activity, final SnsListener snsListener) {
        // response_type token asks for the access token directly in the redirect. publish_feed is
        // the scope requested for the feed posts. Unlike Kaixin, a null redirect URL is not
        // replaced.
        RequestParams mParam = new RequestParams();
        mParam.put("client_id", getApp().getAppkey());
        mParam.put("redirect_uri", getApp().getRedirectUrl());
        mParam.put("response_type", "token");
        mParam.put("display", "touch");
        mParam.put("scope", "publish_feed");

        String url = AUTHORIZE_URL + "?" + mParam.getParamString();

        // A dialog left from an earlier call is closed, so this call's activity and snsListener get
        // one of their own.
        dismissDialog();
        if (shareAuthDialog == null) {

            // The caller's snsListener is called without a null check, so it must not be null.
            shareAuthDialog = new ShareAuthDialog(this, activity, url, new SnsListener() {
                @Override
                public void onError(int errCode) {

                    snsListener.onError(errCode);
                    dismissDialog();
                }

                @Override
                public void onComplete(String rlt) {
                    // Parse before save, so the newly parsed token is what gets saved.
                    token.parse(rlt);
                    token.save(getContext());
                    // The caller receives the raw redirect string, not the parsed token.
                    snsListener.onComplete(rlt);
                    dismissDialog();
                }

            });

        }
        if (!shareAuthDialog.isShowing()) {
            shareAuthDialog.show();
        }
        // Always returns false; the outcome arrives later through snsListener.
        return false;
    }

    @Override
    public void sendShare(String content, InputStream is, final SnsListener listener) {

        sendShare(new ShareParameter.Builder(content).setInputStream(is).getShareParameter(),
                listener);
    }

    @Override
    public void sendShare(String content, String imageurl, final SnsListener listener) {

        sendShare(
                new ShareParameter.Builder(content).setImageUrl(imageurl).getShareParameter(),
                listener);
    }

    @Override
    public void sendShare(ShareParameter sp, final SnsListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // The current time in milliseconds, so calls made in different milliseconds carry
        // different ids.
        String callId = String.valueOf(System.currentTimeMillis());
        params.put("method", "feed.publishFeed");
        params.put("access_token", token.getAccessToken());
        params.put("v", "1.0");
        params.put("format", "json");
        params.put("call_id", callId);
        // Title, description and URL fall back to fixed texts and a fixed address when sp leaves
        // them null, so these three parameters are always sent.
        params.put("name", sp.getTitle() != null?sp.getTitle() : "来自豆瓣");
        params.put("description", (sp.getContent() != null ? sp.getContent() :  "分享"));
        params.put("url", sp.getHref() != null ? sp.getHref() : "http://talderex.com");

        // action_link, message and image are added only when present, so the set of signed
        // parameters varies with sp. An image is passed only as a URL.
        if (sp.getHref() != null) {

            params.put("action_link", sp.getHref());
        }

        if (sp.getContent() != null) {

            params.put("message", sp.getContent());
        }

        if (sp.getImageUrl() != null) {

            params.put("image", sp.getImageUrl());
        }

        // signature: md5 of the sorted parameters followed by the app secret
        StringBuilder sign = new StringBuilder();
        // The sig is built after every other parameter is in place and added last, so it covers
        // all of them but not itself. A parameter put after this point would be sent unsigned.
        sign.append(params.getSortString());
        sign.append(getApp().getAppsecret());

        String sig = "";
        try {
            sig = Utility.md5(sign.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("sig", sig);

        client.post(RESTSERVER_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                if (listener != null) {
                    listener.onComplete(content);
                }

                Log.w("onSuccess", "content---" + content);

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                if (listener != null) {
                    
                    // Errors come back through onError with the HTTP status (0 when no answer came).
                    listener.onError(statusCode);
                }
            }
        });

    }

    @Override
    public void getUserInfo(final SnsListener listener) {

        // Calls users.getInfo with the same call_id and signing scheme as sendShare, putting all
        // parameters before signing and sig last.
        AsyncHttpClient client = new AsyncHttpClient();
        String callId = String.valueOf(System.currentTimeMillis());
        RequestParams params = new RequestParams();

        params.put("access_token", token.getAccessToken());
        params.put("call_id", callId);
        params.put("format", "json");
        params.put("method", "users.getInfo");
        params.put("v", "1.0");

        StringBuilder sign = new StringBuilder();
        sign.append(params.getSortString());
        sign.append(getApp().getAppsecret());

        String sig = "";
        try {
            sig = Utility.md5(sign.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("sig", sig);

        client.post(RESTSERVER_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                if (listener != null) {
                    listener.onComplete(content);
                }

                Log.w("onSuccess", "content---" + content);

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                if (listener != null) {
                    // Every failure passes its HTTP status to onError.
                    listener.onError(statusCode);
                }
            }
        });

    }
}
