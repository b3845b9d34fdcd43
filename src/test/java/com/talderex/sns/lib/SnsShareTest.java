/*
 * Tests the network share classes (RenrenShare, WeiboShare, TencentShare, DoubanShare and
 * KaixinShare) with one SnsListener that records each answer in got. result() runs the main looper
 * until an answer arrives. signIn plays the sign-in web page by fetching the URL the dialog loaded
 * and handing its redirect to the dialog's WebViewClient. shareAndRead then shares text, a byte
 * stream and an image URL, and reads the user through a fresh instance. Other tests cover a
 * repeated authorize, sign-in errors, refused tokens and the stored-token rules.
 */
package com.talderex.sns.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talderex.TestRunner;
import com.talderex.sns.ShareParameter;
import com.talderex.sns.lib.douban.DoubanShare;
import com.talderex.sns.lib.kaixin.KaixinShare;
import com.talderex.sns.lib.renren.RenrenShare;
import com.talderex.sns.lib.tencent.TencentShare;
import com.talderex.sns.lib.weibo.WeiboShare;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import standin.StandIn;

/** Each network: sign in, share text, a stream and an image URL, and read the user, against the stand-in. */
@RunWith(TestRunner.class)
@Config(application = Application.class)
public class SnsShareTest {
    /**
     * BACK is the redirect URL every share class is built with. IMG is the image URL that the URL
     * share sends and that shared images are expected to live under.
     */
    private static final String BACK = "http://localhost/sns-back", IMG = "http://img.talderex.com/img/x.png";
    /**
     * JUnit makes a new instance for each test, so every test gets its own Activity.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The listener's last answer; null means nothing has been heard since the last result().
     */
    private String got;
    private final SnsListener l = new SnsListener() {
        public void onComplete(String rlt) { got = rlt; }
        // Errors turn into "error " plus the code, so tests compare them as strings.
        public void onError(int code) { got = "error " + code; }
    };

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** Runs the main looper until the listener hears back, and returns what it heard. */
    private String result() throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, and stops as soon as got is
        // set. The sleeps give work off the main looper time to post back.
        for (int i = 0; got == null && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String r = got;
        // got is cleared so the next result() waits for a fresh answer.
        got = null;
        assertNotNull(r);
        return r;
    }

    /** Opens s's sign-in dialog for act and returns its WebView. */
    private WebView dialog(SnsShare s) {
        s.authorize(act, l);
        // The dialog's context wraps act, so its base context is compared.
        assertSame(act, ((ContextWrapper) s.shareAuthDialog.getContext()).getBaseContext());
        // The WebView is the first child of the dialog's content view.
        return (WebView) ((ViewGroup) s.shareAuthDialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the sign-in page: asks the URL the dialog loads (plus login) and hands the redirect to its WebViewClient. */
    private void signIn(SnsShare s, String login) throws Exception {
        WebView w = dialog(s);
        // login is appended to the loaded URL as extra query parameters: empty for most networks,
        // a user name and password for DoubanShare.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(w).getLastLoadedUrl() + login).openConnection();
        // Redirects are not followed, so the Location header holds the redirect the WebView would
        // have been sent to.
        c.setInstanceFollowRedirects(false);
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, c.getHeaderField("Location"));
        assertTrue(result().contains("access_token"));
        assertTrue(s.isAuthorized());
        // A finished sign-in must leave the share authorized and its dialog cleared.
        assertNull(s.shareAuthDialog);
    }

    /** Shares text, a stream and an image URL through s, reads the user through again (its token loaded). */
    private JSONObject[] shareAndRead(SnsShare s, SnsShare again) throws Exception {
        s.sendShare(new ShareParameter.Builder("hello").getShareParameter(), l);
        JSONObject text = new JSONObject(result());
        s.sendShare("a photo", new ByteArrayInputStream(new byte[] {1, 2, 3}), l);
        JSONObject stream = new JSONObject(result());
        s.sendShare("a link", IMG, l);
        JSONObject url = new JSONObject(result());
        // again is a separate instance, so a successful read shows the token was saved and loaded
        // by its constructor.
        again.getUserInfo(l);
        String u = result();
        // Some networks answer the user read with an array; the first element is used.
        JSONObject user = u.startsWith("[") ? new JSONArray(u).getJSONObject(0) : new JSONObject(u);
        assertEquals("Alice", user.getString("name"));
        return new JSONObject[] {text, stream, url};
    }

    @Test
    public void renren() throws Exception {
        RenrenShare s = new RenrenShare(act, "key", "secret", BACK);
        signIn(s, "");
        JSONObject[] a = shareAndRead(s, new RenrenShare(act, "key", "secret", BACK));
        assertEquals("hello", a[0].getString("message"));
        assertEquals("a photo", a[1].getString("description"));
        assertEquals(IMG, a[2].getString("image"));
    }

    @Test
    public void weibo() throws Exception {
        WeiboShare s = new WeiboShare(act, "key", "secret", BACK);
        long before = System.currentTimeMillis();
        signIn(s, "");
        // The expiry is stored as a string of epoch milliseconds. The bounds pin it to the clock
        // during sign-in plus the span the network returned.
        long exp = Long.parseLong(act.getSharedPreferences("weibo_share", 0).getString("sina_expire", null));
        assertTrue(exp >= before + 7200000 && exp <= System.currentTimeMillis() + 7200000);
        JSONObject[] a = shareAndRead(s, new WeiboShare(act, "key", "secret", BACK));
        assertEquals("hello", a[0].getString("status"));
        assertTrue(a[1].getString("pic").startsWith("http://img.talderex.com/img/sns"));
        assertEquals(IMG, a[2].getString("url"));
    }

    @Test
    public void tencent() throws Exception {
        TencentShare s = new TencentShare(act, "key", "secret", BACK);
        signIn(s, "");
        JSONObject[] a = shareAndRead(s, new TencentShare(act, "key", "secret", BACK));
        assertEquals("hello", a[0].getString("content"));
        assertTrue(a[1].getString("pic").startsWith("http://img.talderex.com/img/sns"));
        assertEquals("a link", a[2].getString("content"));
        assertTrue(a[2].getString("pic").startsWith("http://img.talderex.com/img/sns"));
    }

    @Test
    public void ownNetwork() throws Exception {
        DoubanShare s = new DoubanShare(act, "key", "secret", BACK);
        signIn(s, "&username=alice&password=alice-pass");
        JSONObject[] a = shareAndRead(s, new DoubanShare(act, "key", "secret", BACK));
        assertEquals("hello", a[0].getString("text"));
        assertTrue(a[1].getString("image").startsWith("http://img.talderex.com/img/sns"));
        assertEquals("a link", a[2].getString("text"));
        assertTrue(a[2].getString("image").startsWith("http://img.talderex.com/img/sns"));
        File f = File.createTempFile("photo", ".png");
        f.deleteOnExit();
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        // DoubanShare can also share a file by path; a three-byte temp file must still yield an
        // image URL.
        s.sendShare("a file", f.getPath(), l);
        assertTrue(new JSONObject(result()).getString("image").startsWith("http://img.talderex.com/img/sns"));
    }

    @Test
    public void kaixin() throws Exception {
        KaixinShare s = new KaixinShare(act, "key", "secret", BACK);
        signIn(s, "");
        JSONObject[] a = shareAndRead(s, new KaixinShare(act, "key", "secret", BACK));
        assertEquals("hello", a[0].getString("content"));
        assertTrue(a[1].getString("pic").startsWith("http://img.talderex.com/img/sns"));
        assertEquals("a link", a[2].getString("content"));
        assertTrue(a[2].getString("pic").startsWith("http://img.talderex.com/img/sns"));
    }

    /** A second authorize, from another screen with another listener (Tencent's share made on the application), answers it. */
    @Test
    public void authorizeAgain() throws Exception {
        SnsListener none = new SnsListener() {
            public void onComplete(String rlt) {}
            public void onError(int code) {}
        };
        for (SnsShare s : new SnsShare[] {new WeiboShare(act, "key", "secret", BACK), new KaixinShare(act, "key", "secret", BACK),
                new RenrenShare(act, "key", "secret", BACK), new TencentShare(act.getApplicationContext(), "key", "secret", BACK),
                new DoubanShare(act, "key", "secret", BACK)}) {
            // The first authorize comes from another new Activity with a listener that ignores
            // answers. signIn then authorizes again from act with l, and the redirect must reach l
            // and close the dialog.
            s.authorize(Robolectric.buildActivity(Activity.class).setup().get(), none);
            signIn(s, s instanceof DoubanShare ? "&username=alice&password=alice-pass" : "");
        }
    }

    /** A sign-in page that fails to load, or a code the network refuses, reaches onError and closes the dialog. */
    @Test
    public void signInFails() throws Exception {
        for (SnsShare s : new SnsShare[] {new WeiboShare(act, "key", "secret", BACK), new KaixinShare(act, "key", "secret", BACK),
                new DoubanShare(act, "key", "secret", BACK)}) {
            WebView w = dialog(s);
            // The code given to onReceivedError, here -2, comes back unchanged as "error -2".
            shadowOf(w).getWebViewClient().onReceivedError(w, -2, "host lookup", shadowOf(w).getLastLoadedUrl());
            assertEquals("error -2", result());
            assertNull(s.shareAuthDialog);
        }
        WeiboShare s = new WeiboShare(act, "key", "secret", BACK);
        WebView w = dialog(s);
        // A redirect whose code the network refuses must end in "error 0" and close the dialog.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, BACK + "?code=unknown");
        assertEquals("error 0", result());
        assertNull(s.shareAuthDialog);
    }

    /** Shares and user reads the network refuses reach onError with the status; Weibo then drops its dead token. */
    @Test
    public void refused() throws Exception {
        // Seeds a token that the network refuses but whose expiry is still 60000 ms ahead, so
        // WeiboShare counts as authorized and sends it.
        act.getSharedPreferences("weibo_share", 0).edit().putString("sina_accesstoken", "revoked")
                .putString("sina_expire", "" + (System.currentTimeMillis() + 60000)).commit();
        WeiboShare w = new WeiboShare(act, "key", "secret", BACK);
        for (SnsShare s : new SnsShare[] {new RenrenShare(act, "key", "secret", BACK), new TencentShare(act, "key", "secret", BACK),
                new KaixinShare(act, "key", "secret", BACK), new DoubanShare(act, "key", "secret", BACK), w}) {
            // DoubanShare's user read is left out; only its share is checked.
            if (!(s instanceof DoubanShare)) {
                s.getUserInfo(l);
                assertEquals("error 401", result());
            }
            s.sendShare(new ShareParameter.Builder("hello").getShareParameter(), l);
            assertEquals("error 401", result());
        }
        // After the 401 answers, WeiboShare must have dropped its token.
        assertFalse(w.isAuthorized());
    }

    @Test
    public void tokenRules() {
        SharedPreferences w = act.getSharedPreferences("weibo_share", 0), k = act.getSharedPreferences("kaixin_share", 0);
        // WeiboShare's expiry is an absolute time, so one a second in the past makes the token
        // unusable, while one a minute ahead makes it usable.
        w.edit().putString("sina_accesstoken", "t").putString("sina_expire", "" + (System.currentTimeMillis() - 1000)).commit();
        assertFalse(new WeiboShare(act).isAuthorized());
        w.edit().putString("sina_expire", "" + (System.currentTimeMillis() + 60000)).commit();
        assertTrue(new WeiboShare(act).isAuthorized());
        // An empty Kaixin token is not authorized even with an expiry stored. With a non-empty
        // token, the same stored "3600" is enough.
        k.edit().putString("kaixin_accesstoken", "").putString("kaixin_expire", "3600").commit();
        assertFalse(new KaixinShare(act).isAuthorized());
        k.edit().putString("kaixin_accesstoken", "t").commit();
        assertTrue(new KaixinShare(act).isAuthorized());
    }
}
