/*
 * Builds AppApi with the "android" argument, checks that the first sticky item targets a subject,
 * sends a favourite-cinema list, and expects code 1006 for the second call's arguments.
 */
package com.talderex.old.api.scope.movie;

import static org.junit.Assert.assertEquals;

import com.talderex.old.api.scope.LiveApi;
import org.junit.Test;

public class AppApiTest extends LiveApi {
    @Test
    public void stickyAndFavouriteCinemas() throws Exception {
        AppApi a = new AppApi(api, "android");
        assertEquals("subject", a.appSticky().item(0).target);
        a.appFavCinemas("00:11:22:33:44:55", null, null, "6001,6002");
        assertEquals(1006, error(() -> a.appFavCinemas("00:11", "108288", "1001", "404")).code);
    }
}
