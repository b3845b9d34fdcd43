/*
 * Finds cinemas near two coordinate pairs, with and without paging, and reads one cinema and a
 * chain. Then, as a logged-in user, it likes and unlikes a cinema and checks that it enters and
 * leaves the user's own list; an unknown cinema id gives code 1006.
 */
package com.talderex.old.api.scope.movie;

import static org.junit.Assert.assertEquals;

import com.talderex.old.api.scope.LiveApi;
import org.junit.Test;

public class CinemaApiTest extends LiveApi {
    private final CinemaApi c = new CinemaApi(api);

    @Test
    public void findAndLikeCinemas() throws Exception {
        assertEquals("Bund Theatre", c.getCinemaNearby(31.2, 121.4, "shanghai").item(0).title);
        assertEquals("6002", c.getCinemaNearby(39.98, 116.3, "beijing", 0, 10).item(0).id);
        assertEquals("1", c.getCinema("6001").hall_count);
        assertEquals(2, c.getChain("c1", 0, 10).total);
        login("bob");
        c.like("6003");
        assertEquals("6003", c.getCinemaMine(0, 10).item(0).id);
        c.unlike("6003");
        assertEquals(0, c.getCinemaMine(0, 10).total);
        assertEquals(1006, error(() -> c.getCinema("404")).code);
    }
}
