/*
 * Reads a user's location through the group UserApi without login, then sends feedback as a
 * logged-in user; empty text must fail with code 1002 and an unknown uid with code 1006.
 */
package com.talderex.old.api.scope.group;

import static org.junit.Assert.assertEquals;

import com.talderex.old.api.scope.LiveApi;
import org.junit.Test;

public class UserApiTest extends LiveApi {
    @Test
    public void readAUserAndSendFeedback() throws Exception {
        UserApi u = new UserApi(api);
        assertEquals("Shanghai", u.get("bob").loc_name);
        login("bob");
        u.sendFeedBack("Topics load slowly", "2.1", "Android 4.4", "wifi");
        assertEquals(1002, error(() -> u.sendFeedBack("", "2.1", "Android 4.4", "wifi")).code);
        assertEquals(1006, error(() -> u.get("nobody")).code);
    }
}
