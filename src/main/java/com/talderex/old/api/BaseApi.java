/*
 * Sends HTTP requests for an API that authenticates with OAuth2 bearer tokens, and returns each
 * response body as a String. The constructor installs a request interceptor that adds the custom
 * headers and, once a Session is stored, an Authorization header. The login and relogin methods
 * post to the token URL and store the reply through Session.save, and later requests read it back
 * through Session.get. get, post, put and delete build the URL with apikey and udid added, execute
 * it on the shared client and pass the response to parseResponse. Subclasses override the request
 * methods to parse that String into JSON types.
 */
package com.talderex.old.api;

import android.content.Context;

import com.talderex.old.api.http.HttpClientUtils;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.Session;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import priberix.old.log.NLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.EntityEnclosingRequestWrapper;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {

    protected static final String TAG = "Api";
    /**
     * Only used to build the user agent in the constructor.
     */
    private static final String VERSION = "1.0";
    private static final String API_HOST = "api.talderex.com";
    private static final String API_TOKEN_URL = "https://www.talderex.com/service/auth2/token";

    /**
     * url() builds URLs on this host; setApiHost changes it.
     */
    private String host = API_HOST;
    /**
     * All three login methods post here; setOAuth2Url changes it.
     */
    private String tokenUrl = API_TOKEN_URL;
    /**
     * When true, the bearer token is also sent over plain http.
     */
    private boolean debug = false;

    protected HttpClient client;
    protected Context context;
    protected String key;
    protected String secret;
    protected String redir;
    protected String udid;
    /**
     * Extra headers that the interceptor adds to every request; filled by addHeader.
     */
    protected final Map<String, String> clientHeaderMap;

    public BaseApi(Context context, String key, String secret, String cb, HttpClient client) {
        this.context = context;
        this.key = key;
        this.secret = secret;
        this.redir = cb;

        this.client = client;
        if (this.client == null) {
            this.client = HttpClientUtils.getHttpClient();
        }
        HttpClientUtils.setUserAgent(this.client, String.format("douban-android-api/%s", VERSION));
        // Only a DefaultHttpClient gets the interceptor, so any other client sends neither the
        // custom headers nor the bearer token.
        if (this.client instanceof DefaultHttpClient) {
            DefaultHttpClient dc = (DefaultHttpClient) this.client;
            dc.addRequestInterceptor(new HttpRequestInterceptor() {
                @Override
                public void process(HttpRequest request, HttpContext context) {
                    // Any Cookie header is dropped before the other headers are added.
                    if (request.containsHeader("Cookie")) {
                        request.removeHeaders("Cookie");
                    }
                    // The map is read each time a request runs, so headers added after
                    // construction still apply.
                    for (String header : clientHeaderMap.keySet()) {
                        request.addHeader(header, clientHeaderMap.get(header));
                    }
                    HttpUriRequest req = null;
                    // The client hands the interceptor a wrapper, and its URI can be rewritten;
                    // the original request is unwrapped to get the URI it was built with.
                    // EntityEnclosingRequestWrapper is tested first because it extends
                    // RequestWrapper.
                    if (request instanceof EntityEnclosingRequestWrapper) {
                        req = (HttpUriRequest) ((EntityEnclosingRequestWrapper) request).getOriginal();
                    } else if (request instanceof RequestWrapper) {
                        req = (HttpUriRequest) ((RequestWrapper) request).getOriginal();
                    }
                    if (req != null) {
                        URI uri = req.getURI();
                        if (uri != null) {
                            String scheme = uri.getScheme();
                            // The Session is read again for each request, so a token saved by
                            // login or relogin takes effect without rebuilding the client.
                            Session session = Session.get(BaseApi.this.context);
                            // An Authorization header already present, including one added through
                            // addHeader above, stops the bearer token from being added.
                            if (scheme != null && session != null && !request.containsHeader("Authorization")) {
                                // An http URL with debug false gets no token; the same URL with
                                // debug true gets "Bearer <accessToken>".
                                if (scheme.equals("https") || debug == true) {
                                    request.addHeader("Authorization",
                                            String.format("Bearer %s", session.accessToken));
                                }
                            }
                        }
                    }
                }
            });
        }
        // Assigned after the interceptor is registered; the interceptor reads it only when a
        // request runs, which is after the constructor returns.
        clientHeaderMap = new HashMap<String, String>();
    }

    public BaseApi(Context c, String key, String secret, String cb) {
        this(c, key, secret, cb, null);
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUdid() {
        return this.udid;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * @hide
     */
    public String getApikey() {
        return key;
    }

    /**
     * 获取ApiClient
     */
    public HttpClient getHttpClient() {
        return client;
    }

    /**
     * 可以传入已经设置好timeout等参数的client
     */
    public void setHttpClient(HttpClient client) {
        this.client = client;
    }

    public void addHeader(String headerName, String headerContent) {
        // A second call with the same name replaces the earlier value.
        clientHeaderMap.put(headerName, headerContent);
    }

    /**
     * set api host
     */
    public void setApiHost(String host) {
        this.host = host;
    }

    public void setOAuth2Url(String url) {
        tokenUrl = url;
    }

    /**
     * 授权
     * 
     * @param code : The authorization code
     */
    public boolean login(String code) throws ApiError, IOException {
        // Authorization-code grant. The method returns true only after Session.save has run. A
        // reply that does not parse returns false. A status of 300 or more throws ApiError from
        // parseResponse.
        boolean flag = false;
        RequestParams params = new RequestParams();
        params.put("client_id", key);
        params.put("client_secret", secret);
        params.put("redirect_uri", redir);
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        try {
            JSONObject obj = new JSONObject(post(tokenUrl, params).toString());
            Session.save(context, obj);
            flag = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Password grant; it has the same result rules as login(code).
     */
    public boolean login(String username, String password) throws ApiError, IOException {
        boolean flag = false;
        RequestParams params = new RequestParams();
        params.put("client_id", key);
        params.put("client_secret", secret);
        params.put("redirect_uri", redir);
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        try {
            JSONObject obj = new JSONObject(post(tokenUrl, params).toString());
            Session.save(context, obj);
            flag = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean relogin() throws ApiError, IOException {
        boolean flag = false;
        Session session = Session.get(context);
        // Without a stored session or refresh token, it sends no request and returns false.
        if (session != null && session.refreshToken != null) {
            RequestParams params = new RequestParams();
            params.put("client_id", key);
            params.put("client_secret", secret);
            params.put("redirect_uri", redir);
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", session.refreshToken);
            try {
                JSONObject obj = new JSONObject(post(tokenUrl, params).toString());
                Session.save(context, obj);
                flag = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * The entity is buffered before it is read. Any final status of 300 or more becomes an
     * ApiError carrying the body; otherwise the body is returned as a String, empty when there is
     * no entity. A body whose content type names no charset is read as UTF-8.
     */
    public String parseResponse(HttpResponse response) throws ApiError, IOException {
        StatusLine status = response.getStatusLine();
        int code = status.getStatusCode();
        HttpEntity entity = null;
        HttpEntity temp = response.getEntity();
        if (temp != null) {
            // Buffering reads the whole entity into memory before it is turned into a String.
            entity = new BufferedHttpEntity(temp);
        }
        String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
        if (status.getStatusCode() >= 300) {
            throw new ApiError(code, body);
        }
        return body;
    }

    /**
     * 默认使用https
     */
    public String url(String path) {
        return url(path, true);
    }

    public String url(String path, boolean https) {
        return url(host, path, https);
    }

    public String url(String host, String path, boolean https) {
        return https ? String.format("https://%s%s", host, path) : String.format("http://%s%s", host, path);
    }
    
    protected String urlWithQueryString(String url, RequestParams params) {
        // A null params leaves the URL unchanged; the final URL is logged.
        if (params != null) {
            String paramString = params.getParamString();
            url += "?" + paramString;
        }
        NLog.d(TAG, "get " + url);
        return url;
    }

    /**
     * HTTP GET请求URL，获得JSON数据
     */
    public Object get(String url) throws ApiError, IOException, JSONException {
        return get(url, null);
    }

    public Object get(String url, RequestParams params) throws ApiError, IOException, JSONException {
        // A null params is replaced so that apikey and udid still go into the query. A non-null
        // params object from the caller is modified by these puts.
        if (params == null) {
            params = new RequestParams();
        }
        params.put("apikey", key);
        params.put("udid", udid);
        HttpGet req = new HttpGet(urlWithQueryString(url, params));
        return parseResponse(client.execute(req));
    }

    public Object post(String url, RequestParams params) throws ApiError, IOException, JSONException {
        // The udid goes in the URL query, not the body: "/a?x=1" becomes "/a?x=1&udid=U", and "/a"
        // becomes "/a?udid=U". Unlike get, post does not add apikey.
        if (udid != null) {
            if (url.contains("?")) {
                url += "&udid=" + udid;
            } else {
                url += "?udid=" + udid;
            }
        }
        HttpPost req = new HttpPost(url);
        NLog.d(TAG, "post url = " + url);
        // A null params sends the POST with no body.
        if (params != null) {
            req.setEntity(params.getEntity());
        }
        return parseResponse(client.execute(req));
    }
    
    public Object post(String url, RequestParams params, boolean addApikey) throws ApiError, IOException, JSONException {
        if (params == null) {
            params = new RequestParams();
        }
        if (addApikey) {
            // apikey goes into the body params, not the URL. The call below dispatches to a
            // subclass override when there is one, so the result may already be parsed JSON.
            params.put("apikey", key);
        }
        return post(url, params);
    }

    public Object put(String url, RequestParams params) throws ApiError, IOException, JSONException {
        // The udid goes in the query by the same rule as post; the params become the request body.
        if (udid != null) {
            if (url.contains("?")) {
                url += "&udid=" + udid;
            } else {
                url += "?udid=" + udid;
            }
        }
        HttpPut req = new HttpPut(url);
        if (params != null) {
            req.setEntity(params.getEntity());
        }
        return parseResponse(client.execute(req));
    }

    public Object delete(String url) throws ApiError, IOException, JSONException {
        // A DELETE carries no body and no apikey; only the udid is added to the URL.
        if (udid != null) {
            if (url.contains("?")) {
                url += "&udid=" + udid;
            } else {
                url += "?udid=" + udid;
            }
        }
        HttpDelete req = new HttpDelete(url);
        return parseResponse(client.execute(req));
    }

}
