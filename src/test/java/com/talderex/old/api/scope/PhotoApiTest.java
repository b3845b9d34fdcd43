/*
 * Covers the single-photo calls: description update, like and unlike, comments and delete, with
 * the uploader and another user switching by login. It also adds photos straight into an event's
 * album from a file and from a stream.
 */
package com.talderex.old.api.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talderex.old.model.Online;
import com.talderex.old.model.Photo;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class PhotoApiTest extends LiveApi {
    private final OnlineApi oapi = new OnlineApi(api);
    private final PhotoApi papi = new PhotoApi(api);

    @Test
    public void editLikeCommentDelete() throws Exception {
        login("carol");
        Online o = oapi.add("Bridges", "", "2030-01-01 10:00:00", "2030-01-08 10:00:00", "", false, "");
        Photo p = oapi.upload(o.id, "Stone", new ByteArrayInputStream(new byte[] {1}));
        assertEquals("Stone bridge", papi.update(p.id, "Stone bridge").desc);
        login("dave");
        papi.like(p.id);
        assertTrue(papi.get(p.id).liked);
        papi.unlike(p.id);
        assertEquals(0, papi.get(p.id).liked_count);
        String c = papi.comment(p.id, "Old one").id;
        assertEquals("Dave", papi.comments(p.id, 0, 10).item(0).author.name);
        // Here the HTTP status of the ApiError is checked rather than its code: 400 for an empty
        // comment, and 403 when a user other than the uploader deletes the photo.
        assertEquals(400, error(() -> papi.comment(p.id, "")).status);
        papi.uncomment(p.id, c);
        assertEquals(0, papi.comments(p.id, 0, 10).total);
        assertEquals(403, error(() -> papi.delete(p.id)).status);
        login("carol");
        papi.delete(p.id);
        assertEquals(1006, error(() -> papi.get(p.id)).code);
    }

    @Test
    public void addToAnEventsAlbum() throws Exception {
        login("bob");
        Online o = oapi.add("Ferries", "", "2030-01-01 10:00:00", "2030-01-08 10:00:00", "", false, "");
        File f = File.createTempFile("upload", ".png");
        Files.write(f.toPath(), new byte[] {1, 2});
        // add takes the event's album_id, not the event id, yet both photos show up in the event's
        // photo list and in its photo_count.
        papi.add(o.album_id, "Morning boat", f);
        papi.add(o.album_id, "Evening boat", new ByteArrayInputStream(new byte[] {3}));
        assertEquals("Evening boat", oapi.photos(o.id, 0, 10, "desc", "time", false).item(0).desc);
        assertEquals(2, oapi.get(o.id).photo_count);
    }
}
