/*
 * Tests the movie scope in three parts: the catalog of films, tags, details and trailers;
 * schedules and the sites showing a film, filtered by date, position and favourite cinema ids; and
 * coupons redeemed by a logged-in user. All calls go through one MovieApi built with the "android"
 * argument.
 */
package com.talderex.old.api.scope.movie;

import static org.junit.Assert.assertEquals;

import com.talderex.old.api.scope.LiveApi;
import com.talderex.old.model.movie.Coupon;
import com.talderex.old.model.movie.SubjectScheduleSites;
import org.junit.Test;

public class MovieApiTest extends LiveApi {
    private final MovieApi m = new MovieApi(api, "android");

    @Test
    public void catalog() throws Exception {
        assertEquals(2, m.getNowPlaying("beijing", 0, 10).total);
        assertEquals("Far Orbit", m.getComing("beijing", 0, 10).item(0).title);
        assertEquals(2, m.getMovieTags("5001", 2).tags.length);
        assertEquals("Ann Lee", m.getMovieDetails("5001").director.name);
        assertEquals("http://img.talderex.com/img/trailer/9501.mp4", m.getTrailer("9501").mp4_url);
        assertEquals(1006, error(() -> m.getMovieDetails("404")).code);
    }

    @Test
    public void schedules() throws Exception {
        assertEquals(3, m.getSchedule("5001", "2030-01-01", "beijing", "", 0, 0, 0, 10).total);
        SubjectScheduleSites s = m.getScheduleSites("5001", "beijing", 0, 0, "2030-01-01", 0, 10);
        assertEquals(2, s.total);
        assertEquals("35", s.item(0).min_price);
        assertEquals("50", s.item(0).max_price);
        assertEquals(1, m.getBookableScheduleSites("5001", "beijing", 39.9, 116.4, "2030-01-01", 0, 10).total);
        // Both calls take the favourite cinema ids as one comma-joined string; the site list is
        // expected to hold two entries and the schedule-site list only one.
        assertEquals(2, m.getFavSites("5001", "beijing", "2030-01-01", "6002,6003", 0, 10).total);
        assertEquals(1, m.getFavScheduleSites("5001", "beijing", "2030-01-01", "6002,6003", 0, 10).total);
        assertEquals("Noodle Race", new CinemaApi(api).getSchedule("6001", "5002", "2030-01-01", 0, 10).item(0).subject.title);
    }

    @Test
    public void coupons() throws Exception {
        login("carol");
        Coupon c = m.newCoupon("WELCOME10");
        assertEquals("Welcome coupon", c.title);
        assertEquals(c.id, m.getCoupons(0, 10).item(0).id);
        assertEquals("10", m.getCoupon(c.id).value);
        // Redeeming the same code a second time fails with code 1999, while a code the server
        // lacks fails with 1006.
        assertEquals(1999, error(() -> m.newCoupon("WELCOME10")).code);
        assertEquals(1006, error(() -> m.newCoupon("NOPE")).code);
    }
}
