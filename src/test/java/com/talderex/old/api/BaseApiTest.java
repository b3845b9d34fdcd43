package com.talderex.old.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import com.talderex.TestRunner;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.Session;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandIn;

@RunWith(TestRunner.class)
@Config(application = Application.class)
public class BaseApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Api api = new Api(context, "key", "secret", "http://localhost/cb");

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void loginRefreshAndCode() throws Exception {
        assertTrue(api.login("alice", "alice-pass"));
        Session first = Session.get(context);
        assertEquals(1001, first.userId);
        assertEquals("Alice", first.userName);
        assertTrue(api.relogin());
        assertNotEquals(first.accessToken, Session.get(context).accessToken);
        new OnlineApi(api).join(new OnlineApi(api).dayList(0, 1).item(0).id);

        HttpURLConnection c = (HttpURLConnection) new URL("https://www.talderex.com/service/auth2/auth?username=bob&password=bob-pass&redirect_uri="
                + URLEncoder.encode("http://localhost/cb", "UTF-8")).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertTrue(api.login(c.getHeaderField("Location").replaceFirst(".*code=", "")));
        assertEquals(1002, Session.get(context).userId);
    }

    @Test
    public void wrongPassword() throws Exception {
        try {
            api.login("alice", "nope");
            fail();
        } catch (ApiError e) {
            assertEquals(400, e.status);
            assertEquals(ApiError.USERNAME_PASSWORD_MISMATCH, e.code);
        }
    }

    @Test
    public void noToken() throws Exception {
        try {
            new OnlineApi(api).notifications();
            fail();
        } catch (ApiError e) {
            assertEquals(401, e.status);
            assertEquals(ApiError.INVALID_ACCESS_TOKEN, e.code);
        }
    }
}
