/*
 * Tests the group calls: lookup, related groups, search, tags, a user's groups and managed groups,
 * members and delete reasons, then joining and quitting as a logged-in user. findGroups makes no
 * login call; a group id the server lacks must fail with code 1006.
 */
package com.talderex.old.api.scope.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talderex.old.api.scope.LiveApi;
import com.talderex.old.model.group.Group;
import java.util.Arrays;
import org.junit.Test;

public class GroupApiTest extends LiveApi {
    private final GroupApi g = new GroupApi(api);

    @Test
    public void findGroups() throws Exception {
        Group film = g.getGroup("3001");
        assertEquals("Alice", film.owner.name);
        assertEquals("alice", film.item(0).uid);
        assertEquals(3, film.member_count);
        assertEquals("3002", g.getRelatedGroups("3001").item(0).id);
        assertEquals("City Walkers", g.search("walk", 0, 10).item(0).name);
        assertTrue(Arrays.asList(g.tags(0, 10).tags).contains("food"));
        assertEquals("3003", g.getGroupsByTag("food", 0, 10).item(0).id);
        assertEquals(2, g.getUserGroup("bob", 0, 10).total);
        assertEquals("3002", g.getUserManagedGroup("bob", 0, 10).item(0).id);
        // Only two members are asked for, but total still counts all three, matching member_count
        // above.
        assertEquals(3, g.getGroupMembers("3001", 0, 2).total);
        assertEquals("Spam", g.getReason().delete_topic_reasons[0]);
        assertEquals(1006, error(() -> g.getGroup("9999")).code);
    }

    @Test
    public void joinAndQuit() throws Exception {
        login("dave");
        assertEquals("3001", g.guess().item(0).id);
        // joinGroup reports refusal in its error field rather than throwing: empty on success,
        // "need_reason" for group 3003; a quit passes its reason as the third argument.
        assertEquals("", g.joinGroup("3001", "join").error);
        assertTrue(g.getGroup("3001").is_member);
        assertEquals("need_reason", g.joinGroup("3003", "join").error);
        g.joinGroup("3001", "quit", "moving away");
        assertFalse(g.getGroup("3001").is_member);
    }
}
