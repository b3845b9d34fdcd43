/*
 * Exercises the event calls against the StandIn server: create, read, update and delete; paging of
 * the day and week lists; join, quit, like and unlike; and photo upload from a file or a stream,
 * listed by time or by votes. Tests that act for a user log in first; dayAndWeekListsPage makes no
 * login.
 */
package com.talderex.old.api.scope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talderex.old.model.Online;
import com.talderex.old.model.OnlineList;
import com.talderex.old.model.Photo;
import com.talderex.old.model.PhotoList;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;

public class OnlineApiTest extends LiveApi {
    private final OnlineApi oapi = new OnlineApi(api);

    /**
     * Creates an event with fixed dates and the tag string "food night", which get is expected to
     * return split on the space as the two tags food and night.
     */
    private Online add(String title) throws Exception {
        return oapi.add(title, "Lanterns", "2030-01-01 10:00:00", "2030-01-08 10:00:00", "", false, "food night");
    }

    @Test
    public void createReadUpdateDelete() throws Exception {
        login("carol");
        Online o = add("Night market");
        assertEquals("Carol", o.owner.name);
        assertArrayEquals(new String[] {"food", "night"}, oapi.get(o.id).tags);
        oapi.update(o.id, "Night markets", "Lanterns", "2030-01-01 10:00:00", "2030-01-08 10:00:00", "", true, "food");
        assertEquals("Night markets", oapi.get(o.id).title);
        // The event just created is expected first both in the latest list and in its owner's
        // list, each asked for one item.
        assertEquals(o.id, oapi.latestList(0, 1).item(0).id);
        assertEquals(o.id, oapi.list("carol", 0, 1).item(0).id);
        oapi.delete(o.id);
        assertEquals(404, error(() -> oapi.get(o.id)).status);
    }

    @Test
    public void dayAndWeekListsPage() throws Exception {
        // A full page of 10 with total beyond it must report hasMore, the rule JListTest checks on
        // the list model.
        OnlineList day = oapi.dayList(0, 10, true);
        assertEquals(10, day.items.length());
        assertTrue(day.hasMore());
        assertEquals(4, day.item(0).photos.length);
        // The next page starts at offset 10, and its first item must differ from the last of page
        // one, so the pages do not overlap.
        OnlineList next = oapi.dayList(10, 10);
        assertEquals(10, next.start);
        assertNotEquals(day.item(9).id, next.item(0).id);
        assertTrue(oapi.weekList(0, 10).total > day.total);
    }

    @Test
    public void joinQuitLikeUnlike() throws Exception {
        login("bob");
        String id = add("Picnic").id;
        login("dave");
        oapi.join(id);
        assertTrue(oapi.get(id).participated);
        assertEquals("dave", oapi.participants(id, 1, 1).item(0).uid);
        assertEquals(id, oapi.joinList("1004", 0, 1, true, true).item(0).id);
        oapi.quit(id);
        assertEquals(1, oapi.get(id).participant_count);
        oapi.like(id);
        assertEquals(1, oapi.get(id).liked_count);
        oapi.unlike(id);
        assertFalse(oapi.get(id).liked);
    }

    @Test
    public void uploadAndListPhotos() throws Exception {
        login("alice");
        String id = add("Lantern walk").id;
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        File f = File.createTempFile("upload", ".jpg");
        Files.write(f.toPath(), jpeg);
        Photo first = oapi.upload(id, "from a file", f);
        Photo second = oapi.upload(id, "from a stream", new ByteArrayInputStream(jpeg));
        // Sorted "desc" by "time", the later stream upload is expected ahead of the file upload.
        PhotoList byTime = oapi.photos(id, 0, 10, "desc", "time", false);
        assertEquals(2, byTime.total);
        assertEquals(second.id, byTime.item(0).id);
        try (InputStream in = new URL(first.image).openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }
        login("bob");
        oapi.upload(id, "bob's", new ByteArrayInputStream(jpeg));
        // One like on the first photo puts it ahead of the two later uploads when sorting by
        // "vote".
        new PhotoApi(api).like(first.id);
        assertEquals(first.id, oapi.photos(id, 0, 10, "desc", "vote", false).item(0).id);
        // minePhotos holds only the logged-in user's upload: one of the three.
        assertEquals("bob's", oapi.minePhotos(id, 0, 10, "desc", "time", false).item(0).desc);
        assertEquals(1, oapi.minePhotos(id, 0, 10, "desc", "time", false).total);
    }
}
