/*
 * Sends a message from one seed user to another and follows it to the end: read state, marking
 * read by one id or by an array, inbox, deletion by one id or by array, and code 1006 afterwards
 * and for an unknown recipient.
 */
package com.talderex.old.api.scope;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DoumailApiTest extends LiveApi {
    @Test
    public void sendReadAndDelete() throws Exception {
        DoumailApi m = new DoumailApi(api);
        login("bob");
        m.post("Lunch?", "Noon at the park", "alice", "captcha-token", "captcha-word");
        // The outbox's first item is taken as the message just sent; its id is kept across the
        // next login, which switches the user every call acts for.
        String id = m.getOutbox().item(0).id;
        login("alice");
        assertEquals("Lunch?", m.getUnread().item(0).title);
        assertEquals("U", m.getDoumail(id, true).status);
        assertEquals("R", m.getDoumail(id).status);
        assertEquals("R", m.setRead("4001").status);
        assertEquals(2, m.setRead(new String[] {"4001", "4002"}).items.length());
        assertEquals("Bob", m.getInbox().item(0).sender.name);
        m.deleteDoumail(id);
        m.deleteDoumail(new String[] {"4002"});
        assertEquals(1006, error(() -> m.getDoumail(id)).code);
        assertEquals(1006, error(() -> m.post("Hi", "Hello", "nobody")).code);
    }
}
