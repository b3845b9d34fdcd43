/*
 * Tests the status calls through a ShuoApi built on its own BaseApi with the same context and
 * credentials as the shared api, and relies on login through the shared api carrying over to it.
 * The four tests cover posting, resharing and liking; home, user and topic timelines; comments;
 * and users, friendships, blocks and profile edits.
 */
package com.talderex.old.api.scope.shuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talderex.old.api.BaseApi;
import com.talderex.old.api.scope.LiveApi;
import com.talderex.old.model.shuo.Comment;
import com.talderex.old.model.shuo.Status;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class ShuoApiTest extends LiveApi {
    private final ShuoApi s = new ShuoApi(new BaseApi(context, "key", "secret", "http://localhost/cb"));

    @Test
    public void postReshareAndLike() throws Exception {
        login("carol");
        // postStatus has a four-argument form for text only and a six-argument form taking an
        // image File.
        Status x = s.postStatus("Tea at four", null, null, null);
        File img = File.createTempFile("shuo", ".png");
        Files.write(img.toPath(), new byte[] {1, 2, 3});
        assertTrue(s.postStatus("My kitchen", img, null, null, null, null).hasPhoto);
        assertEquals("Tea at four", s.getStatus(x.id).text);
        assertEquals(x.id, s.reshare(x.id).resharedStatus.id);
        assertEquals("carol", s.getReshareUsers(x.id, 0, 0).get(0).uid);
        assertEquals(1, s.like(x.id).likeCount);
        assertEquals("Carol", s.getLikeUsers(x.id, 0, 0).get(0).screenName);
        assertEquals(1, s.getStatusCompact(x.id, 5).likeUsers.length);
        assertEquals(0, s.unlike(x.id).likeCount);
        s.deleteStatus(x.id);
        assertEquals(1006, error(() -> s.getStatus(x.id)).code);
    }

    @Test
    public void timelines() throws Exception {
        login("alice");
        // With the same second argument 8004, a first argument of 0 yields two statuses and 8001
        // yields one, so raising the first argument narrows the result.
        assertEquals(2, s.getHomeTimeLine(0, 8004, 10, 0).size());
        assertEquals(1, s.getHomeTimeLine(8001, 8004, 10, 0).size());
        assertEquals("bob", s.getUserTimeLine("bob", 0, 0, 0, 0).get(0).user.uid);
        assertEquals(2, s.getTopicTimeLine("harbour lights", 0, 0, 0, 0).size());
    }

    @Test
    public void comments() throws Exception {
        login("alice");
        Comment c = s.postComment("8001", "Lovely");
        // postComment takes the status id as a string, while getStatusComments takes it as a
        // number.
        assertEquals("Lovely", s.getStatusComments(8001, 10, 0).get(0).text);
        assertTrue(s.getComment(c.id).canDelete);
        s.deleteComment(c.id);
        assertEquals(1006, error(() -> s.getComment(c.id)).code);
    }

    @Test
    public void usersAndFriendships() throws Exception {
        login("alice");
        assertEquals("Bob", s.getUser("bob").screenName);
        assertEquals("Cats, trains, skies.", s.getUserIntro("bob"));
        assertEquals(2, s.getFollowing("alice", 0, 0, 0).size());
        assertEquals("alice", s.getFollowers("bob", 0, 0).get(0).uid);
        assertEquals("bob", s.getFollowInCommon("alice", 0, 0).get(0).uid);
        assertEquals("carol", s.getFollowingFollowersOf("bob", 0, 0).get(0).uid);
        assertEquals("carol", s.searchUsers("car", 0, 0).get(0).uid);
        assertTrue(s.follow("dave").isFollowing);
        assertTrue(s.showFriendship(null, "dave").source.following);
        assertFalse(s.unfollow("dave").isFollowing);
        assertTrue(s.block("dave"));
        login("dave");
        // After the block, the blocked user's follow of the blocker must fail with code 1000; his
        // own profile edit still succeeds.
        assertEquals(1000, error(() -> s.follow("alice")).code);
        assertEquals("Hills, rivers, trains.", s.updateProfile(null, null, "Hills, rivers, trains.", null).description);
        assertEquals(2, s.getExplores().size());
    }
}
