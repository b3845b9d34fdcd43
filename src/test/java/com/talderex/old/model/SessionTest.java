/*
 * Checks Session's persistence on the application context: save stores a token JSON, get reads it
 * back or returns null, clear removes it, a later save replaces an earlier one, isExpired follows
 * expires_in, and a user id of 0 yields no session.
 */
package com.talderex.old.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.talderex.TestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(TestRunner.class)
public class SessionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a token response for one user id, with every string field being the id behind a
     * one-letter prefix so asserts can tell users apart; for example, id 8 gives access token "a8"
     * and refresh token "r8".
     */
    private static JSONObject token(long id, long expiresIn) throws Exception {
        return new JSONObject().put("douban_user_id", id).put("douban_user_name", "u" + id)
                .put("access_token", "a" + id).put("refresh_token", "r" + id).put("expires_in", expiresIn);
    }

    @Test
    public void saveGetAndClear() throws Exception {
        assertNull(Session.get(context));
        Session.save(context, token(7, 3600));
        Session s = Session.get(context);
        assertEquals(7, s.userId);
        assertEquals("a7", s.accessToken);
        assertEquals("r7", s.refreshToken);
        Session.clear(context);
        assertNull(Session.get(context));
    }

    @Test
    public void aSecondLoginBecomesTheCurrentUser() throws Exception {
        Session.save(context, token(7, 3600));
        Session.save(context, token(8, 3600));
        assertEquals("a8", Session.get(context).accessToken);
    }

    @Test
    public void expiredOnlyAfterExpiresIn() throws Exception {
        Session.save(context, token(7, 3600));
        assertFalse(Session.get(context).isExpired());
        // Saving with expires_in of -10 makes the stored session expired at once.
        Session.save(context, token(7, -10));
        assertTrue(Session.get(context).isExpired());
    }

    @Test
    public void aTokenWithoutUserIdIsNoSession() throws Exception {
        Session.save(context, token(0, 3600));
        assertNull(Session.get(context));
    }
}
