/*
 * Each test class starts the StandIn server once before its tests; each test instance builds its
 * own Api from the application context. Scope objects built on that Api act for whoever logged in
 * last, so tests switch users mid-test by calling login again.
 */
package com.talderex.old.api.scope;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.talderex.TestRunner;
import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandIn;

/** Base of the scope tests: an Api on the stand-in server, logins, and the ApiError a call throws. */
@RunWith(TestRunner.class)
@Config(application = Application.class)
public abstract class LiveApi {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final Api api = new Api(context, "key", "secret", "http://localhost/cb");

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** Logs the seed user in (password "<uid>-pass"); every scope object on this context acts for them. */
    protected void login(String uid) throws Exception {
        assertTrue(api.login(uid, uid + "-pass"));
    }

    protected interface Call { void run() throws Exception; }

    /**
     * Returns the ApiError the call throws; any other exception passes through unchanged, and a
     * call that completes normally fails the test with an AssertionError.
     */
    protected static ApiError error(Call c) throws Exception {
        try {
            c.run();
        } catch (ApiError e) {
            return e;
        }
        throw new AssertionError("no ApiError");
    }
}
