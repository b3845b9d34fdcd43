/*
 * Tests the shared HTTP API layer against the live server through LiveApi, which supplies api,
 * context and error. It covers password login, token refresh, login with an authorization code,
 * errors for bad credentials and a missing token, and how parseResponse reads bodies.
 */
package com.talderex.old.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talderex.old.api.scope.LiveApi;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.Session;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

public class BaseApiTest extends LiveApi {
    @Test
    public void loginRefreshAndCode() throws Exception {
        assertTrue(api.login("alice", "alice-pass"));
        Session first = Session.get(context);
        assertEquals(1001, first.userId);
        assertEquals("Alice", first.userName);
        assertTrue(api.relogin());
        // relogin must issue a new access token.
        assertNotEquals(first.accessToken, Session.get(context).accessToken);
        OnlineApi oapi = new OnlineApi(api);
        // Joining the first item of the day list shows that the refreshed token is accepted.
        oapi.join(oapi.dayList(0, 1).item(0).id);

        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://www.talderex.com/service/auth2/auth?username=bob&password=bob-pass").openConnection();
        // Redirects aren't followed so the 302 and its Location header can be read. The code is
        // the text after "code=", and logging in with it switches the session to user 1002.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertTrue(api.login(c.getHeaderField("Location").replaceFirst(".*code=", "")));
        assertEquals(1002, Session.get(context).userId);
    }

    @Test
    public void wrongPassword() throws Exception {
        ApiError e = error(() -> api.login("alice", "nope"));
        assertEquals(400, e.status);
        assertEquals(ApiError.USERNAME_PASSWORD_MISMATCH, e.code);
    }

    @Test
    public void aReplyWithoutBodyIsEmptyAndOneWithoutCharsetIsUtf8() throws Exception {
        // A 204 with no entity gives an empty string, not null.
        assertEquals("", api.parseResponse(new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content")));
        BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        String json = "{\"title\":\"\u00c9t\u00e9\"}";
        // No charset is set, so the accented title round-trips only if parseResponse falls back to
        // UTF-8.
        r.setEntity(new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8), ContentType.create("application/json")));
        assertEquals(json, api.parseResponse(r));
    }

    @Test
    public void noToken() throws Exception {
        // notifications needs a token; without one the 401 maps to INVALID_ACCESS_TOKEN.
        ApiError e = error(() -> new OnlineApi(api).notifications());
        assertEquals(401, e.status);
        assertEquals(ApiError.INVALID_ACCESS_TOKEN, e.code);
    }
}
