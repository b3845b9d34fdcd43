/*
 * Fetches a seed user by uid without logging in and checks the id, name and location the server
 * returns.
 */
package com.talderex.old.api.scope;

import static org.junit.Assert.assertEquals;

import com.talderex.old.model.User;
import org.junit.Test;

public class UserApiTest extends LiveApi {
    @Test
    public void getsAUserByName() throws Exception {
        User u = new UserApi(api).get("bob");
        assertEquals("1002", u.id);
        assertEquals("Bob", u.name);
        assertEquals("Shanghai", u.loc);
    }
}
