/*
 * Takes one album through its life on the server as a freshly logged-in user: create, read,
 * update, add a photo, list, like, unlike and delete. Each step is checked through a later read.
 */
package com.talderex.old.api.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talderex.old.model.Album;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class AlbumApiTest extends LiveApi {
    @Test
    public void albumLifeCycle() throws Exception {
        login("carol");
        AlbumApi a = new AlbumApi(api);
        Album x = a.add("Markets", "Stalls and fruit", "desc", "public");
        assertEquals("Carol", a.get(x.id).author.name);
        assertEquals("Night markets", a.update(x.id, "Night markets", "Lanterns", "desc", "public").title);
        // A three-byte stream is enough for the upload, and its description is what photos returns
        // first.
        new PhotoApi(api).add(x.id, "Lychees", new ByteArrayInputStream(new byte[] {1, 2, 3}));
        assertEquals("Lychees", a.photos(x.id, 0, 10, "desc", "time", false).item(0).desc);
        assertEquals(1, a.get(x.id).size);
        assertEquals("Night markets", a.list("carol", 0, 1).item(0).title);
        a.like(x.id);
        assertTrue(a.get(x.id).liked);
        assertEquals(x.id, a.likedList("carol", 0, 5).item(0).id);
        a.unlike(x.id);
        assertEquals(0, a.get(x.id).liked_count);
        a.delete(x.id);
        assertEquals(1006, error(() -> a.get(x.id)).code);
    }
}
