/*
 * Tests group topics as several logged-in users: posting with and without a photo, listing,
 * editing, searching and deleting; comments with quotes and the notification counts they raise;
 * the read-later list; and deleting a topic while forbidding its author. Each ApiError check pins
 * either the code or the HTTP status.
 */
package com.talderex.old.api.scope.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talderex.old.api.scope.LiveApi;
import com.talderex.old.model.group.Comment;
import com.talderex.old.model.group.Notifications;
import com.talderex.old.model.group.Topic;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class TopicApiTest extends LiveApi {
    private final TopicApi t = new TopicApi(api);

    @Test
    public void postListEditAndDelete() throws Exception {
        login("bob");
        Topic x = t.create("3001", "Darkroom tips", "Keep it cool").topic;
        // The stream overload attaches one photo; create returns a wrapper whose topic field holds
        // the new topic.
        Topic photo = t.create("3001", "My first roll", "Look", new ByteArrayInputStream(new byte[] {1, 2})).topic;
        assertEquals(1, photo.photos.length);
        assertEquals("Film Photography", t.getTopic(x.id).group.name);
        assertEquals("Darkroom tips, again", t.update(x.id, "Darkroom tips, again", "Cooler").topic.title);
        // The photo topic was created last, so it is expected first in the group's, the creator's
        // and the user's topic lists.
        assertEquals(photo.id, t.getGroupTopics("3001", 0, 10).item(0).id);
        assertEquals(photo.id, t.getCreateTopics(0, 10).item(0).id);
        assertEquals(photo.id, t.getUserTopics(0, 10).item(0).id);
        assertEquals(x.id, t.search("again", 0, 10).item(0).id);
        assertEquals("3101", t.getHotTopics().item(0).id);
        assertEquals("3104", t.getGuessTopics(0, 10).item(0).id);
        assertEquals("3101", t.getParticipantTopics(0, 10).item(0).id);
        t.deleteTopic(x.id, "Off topic");
        assertEquals(1006, error(() -> t.getTopic(x.id)).code);
        // The poster may delete his own topic, but deleting topic 3104 must fail with HTTP status
        // 403.
        assertEquals(403, error(() -> t.deleteTopic("3104", "Spam")).status);
    }

    @Test
    public void commentsAndNotifications() throws Exception {
        login("alice");
        String id = t.create("3001", "Sunday walk", "Who comes?").topic.id;
        // The count is read before the comment, so the checks compare against it instead of
        // assuming zero.
        int before = t.getTopicNotifationsCount();
        login("bob");
        Comment c = t.addComment(id, "Me!", null);
        login("alice");
        assertEquals(before + 1, t.getTopicNotifationsCount());
        t.clearTopicNoti(id);
        assertEquals(before, t.getTopicNotifationsCount());
        // Quoting c.id makes the reply's quote_comment point back at the first comment, and gives
        // its author the reference notification read below.
        assertEquals(c.id, t.addComment(id, "Great", c.id).quote_comment.id);
        assertEquals(2, t.getComments(id, 0, 10).total);
        assertEquals("Great", t.getOpComments(id, 0, 10).item(0).text);
        login("bob");
        Notifications n = t.getRefCommentNotifications();
        assertEquals("Great", n.item(0).comment.text);
        // clearRefCommentNotif takes an ArrayList, so the single id from List.of is copied into
        // one; clearing it drops the total by exactly one.
        t.clearRefCommentNotif(new ArrayList<>(List.of(n.item(0).id)));
        assertEquals(n.total - 1, t.getRefCommentNotifications().total);
        t.deleteComment(id, c.id, "Spam");
        assertEquals(1, t.getComments(id, 0, 10).total);
    }

    @Test
    public void readLater() throws Exception {
        login("carol");
        t.addReadLater("3103");
        assertTrue(Arrays.asList(t.getReadLater().topic_ids).contains("3103"));
        t.deleteReadLater("3103");
        assertFalse(Arrays.asList(t.getReadLater().topic_ids).contains("3103"));
        assertEquals(1006, error(() -> t.addReadLater("9999")).code);
    }

    @Test
    public void deleteAndBanTheAuthor() throws Exception {
        login("dave");
        String id = t.create("3002", "Buy my lens", "Cheap").topic.id;
        login("bob");
        t.deleteAndForbid(id, "Spam");
        login("dave");
        // After deleteAndForbid, the author's next post in the same group must fail with code
        // 1000.
        assertEquals(1000, error(() -> t.create("3002", "Again", "Cheap")).code);
    }
}
