/*
 * Walks one discussion through its life as the logged-in user: it opens one on the first event
 * latestList returns, then lists, updates, comments, uncomments and deletes it. After the delete,
 * a get must fail with ApiError code 1006.
 */
package com.talderex.old.api.scope;

import static org.junit.Assert.assertEquals;

import com.talderex.old.model.Comment;
import com.talderex.old.model.Discussion;
import org.junit.Test;

public class DiscussionApiTest extends LiveApi {
    @Test
    public void discussAnEvent() throws Exception {
        login("bob");
        OnlineApi on = new OnlineApi(api);
        DiscussionApi d = new DiscussionApi(api);
        // latestList(0, 1) asks for a single item from offset 0, so item(0) is the only event
        // fetched.
        String event = on.latestList(0, 1).item(0).id;
        Discussion x = on.discusss(event, "Meet up?", "Saturday at noon");
        assertEquals("Meet up?", on.discussions(event, 0, 5).item(0).title);
        assertEquals("Sunday", d.update(x.id, "Meet up!", "Sunday").content);
        Comment c = d.comment(x.id, "Count me in");
        assertEquals("Bob", d.comments(x.id, 0, 5).item(0).author.name);
        assertEquals(1, d.get(x.id).comments_count);
        d.uncomment(x.id, c.id);
        assertEquals(0, d.comments(x.id, 0, 5).total);
        d.delete(x.id);
        assertEquals(1006, error(() -> d.get(x.id)).code);
    }
}
