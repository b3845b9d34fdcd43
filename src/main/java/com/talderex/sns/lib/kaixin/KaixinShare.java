/*
 * Shares to Kaixin through its OAuth2 API. authorize opens a web dialog, trades the returned code
 * for a token at the access-token endpoint, and then parses and saves it in KaixinToken, so that
 * sendShare and getUserInfo can attach it as access_token. The token object loads saved values
 * when this object is built, so a token from an earlier session is used until a new authorization
 * replaces it. The two API calls send whatever access token the object holds, so authorize has to
 * run first when nothing is stored. Each network call is asynchronous and reports back only
 * through its SnsListener.
 */
package com.talderex.sns.lib.kaixin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.talderex.sns.ShareAuthDialog;
import com.talderex.sns.ShareParameter;
import com.talderex.sns.lib.SnsListener;
import com.talderex.sns.lib.SnsShare;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talderex.old.api.http.RequestParams;

import java.io.InputStream;

public class KaixinShare extends SnsShare {

    /**
     * Created in each constructor and shared with the authorize callbacks, which parse into it and
     * save it.
     */
    private KaixinToken token;
    /**
     * Assigned only by getInstance; the constructors do not set it.
     */
    public static KaixinShare instance;

    /**
     * Endpoints for the authorize page, the code-for-token exchange, the current-user query and
     * the record post.
     */
    private final String AUTHORIZE_URL = "https://api.kaixin001.com/oauth2/authorize";
    private final String URL_KAIXIN_OAUTH2_ACCESS_TOKEN = "https://api.kaixin001.com/oauth2/access_token";
    private final String URL_OAUTH2_USER = "https://api.kaixin001.com/users/me.json";
    private final String URL_API2_SHARE = "https://api.kaixin001.com/records/add.json";

    /**
     * Builds the token, which at once loads any values saved under this context's preferences.
     */
    public KaixinShare(Context context) {
        super(context);

        if (token == null) {
            token = new KaixinToken(context);
        }
    }

    /**
     * Lazily builds one shared instance with the context-only constructor; the first caller's
     * context is kept and later contexts are ignored.
     */
    public static KaixinShare getInstance(Context ctx) {

        if (instance == null) {
            instance = new KaixinShare(ctx);
        }
        return instance;
    }

    /**
     * Same as the other constructor, but hands the app key, secret and redirect URL to the
     * superclass constructor.
     */
    public KaixinShare(Context context, String appkey, String appsecret, String redirecturl) {
        super(context, appkey, appsecret, redirecturl);

        if (token == null) {
            token = new KaixinToken(context);
        }
    }

    @Override
    public boolean isAuthorized() {
        // False when there is no token object; otherwise the token's own validity check decides.
        return token != null && token.isValidateAccessToken();
    }

    @Override
    public boolean authorize(Activity activity, final SnsListener snsListener) {
        // Builds the authorization-code request. When no redirect URL is set, "oob" is sent, and
        // the token exchange below makes the same choice so both requests name the same redirect.
        RequestParams mParam = new RequestParams();
        mParam.put("client_id", getApp().getAppkey());
        mParam.put("redirect_uri", getApp().getRedirectUrl() == null ? "oob" : getApp()
                .getRedirectUrl());
        mParam.put("response_type", "code");
        mParam.put("oauth_client", "1");

        String url = AUTHORIZE_URL + "?" + mParam.getParamString();

        // A dialog left from an earlier call is closed, so this call's activity and snsListener get
        // one of their own.
        dismissDialog();
        if (shareAuthDialog == null) {

            // This listener receives the dialog's result and runs the rest of the flow. The
            // caller's snsListener is called in every branch without a null check, so it must not
            // be null.
            shareAuthDialog = new ShareAuthDialog(this, activity, url, new SnsListener() {
                @Override
                public void onError(int errCode) {
                    snsListener.onError(errCode);
                    dismissDialog();
                }

                @Override
                public void onComplete(String rlt) {
                    // rlt is read as a URL whose code query parameter carries the authorization
                    // code.
                    Uri uri = Uri.parse(rlt);

                    String code = uri.getQueryParameter("code");

                    // exchange the authorization code for an access token
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("client_id", getApp().getAppkey());
                    params.put("client_secret", getApp().getAppsecret());
                    params.put("redirect_uri", getApp().getRedirectUrl() == null ? "oob" : getApp()
                            .getRedirectUrl());
                    params.put("grant_type", "authorization_code");
                    params.put("code", code);
                    params.put("scope", "basic create_records");

                    // The exchange is asynchronous; dismissDialog runs only once it answers, in
                    // the handlers below.
                    client.post(URL_KAIXIN_OAUTH2_ACCESS_TOKEN, params,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onSuccess(String content) {
                                    // Parse before save, because save writes the fields the
                                    // parser has just set. In the other order the stored values
                                    // would be the old ones.
                                    token.parse(content);
                                    token.save(getContext());
                                    snsListener.onComplete(content);
                                    dismissDialog();

                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    // Every failure of the exchange reaches the caller as error
                                    // code 0, whatever its cause.
                                    snsListener.onError(0);
                                    dismissDialog();
                                }
                            });
                }

            });

        }
        // Shows the dialog only when it is not already on screen, so a repeated call does not show
        // it twice.
        if (!shareAuthDialog.isShowing()) {
            shareAuthDialog.show();
        }
        // Always returns false; the real outcome arrives later through snsListener.
        return false;
    }

    @Override
    public void sendShare(String content, InputStream is, final SnsListener listener) {

        // Wraps the stream in a ShareParameter and hands it to the main overload; the URL overload
        // below does the same with an image URL.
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
        // An image given by URL or path is read first and comes back here as the stream.
        if (readImage(sp, listener)) return;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("content", sp.getContent());
        // The current access token is sent as is; isAuthorized is not consulted before the post.
        params.put("access_token", token.getAccessToken());

        // The pic part, the stream, is added only when there is an image, and it is always labelled
        // image/jpeg.
        if (sp.getImageStream() != null || sp.getImageUrl() != null) {
            params.put("pic", sp.getImageStream(), sp.getImageUrl(), "image/jpeg");
        }
        // A null context is passed, so this request is not tied to any context for cancelling.
        client.post(null, URL_API2_SHARE, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                // Here the listener is optional, unlike in authorize; the raw JSON reply is passed
                // on unchanged.
                if (listener != null) {
                    listener.onComplete(content);
                }

                Log.w("onSuccess", "content---" + content);

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                if (listener != null) {

                    // Failures are reported through onError with the HTTP status (0 when no
                    // answer came), so callers tell the two outcomes apart.
                    listener.onError(statusCode);
                }
            }
        });

    }

    @Override
    public void getUserInfo(final SnsListener listener) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // Fetches the current user with a GET that carries only the access token as a query
        // parameter.
        params.put("access_token", token.getAccessToken());

        client.get(URL_OAUTH2_USER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                // The reply goes to the listener as raw JSON and is not parsed here.
                if (listener != null) {
                    listener.onComplete(content);
                }

                Log.w("onSuccess", "content---" + content);

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                if (listener != null) {
                    // As in sendShare, a failure comes back through onError with the HTTP status.
                    listener.onError(statusCode);
                }
            }
        });

    }
}
