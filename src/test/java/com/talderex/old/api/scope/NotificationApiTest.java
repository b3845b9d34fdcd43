/*
 * Checks that a comment on a photo notifies the event's owner, and later the earlier commenter,
 * until each marks the notification read. The test switches users between steps with login, so
 * each assertion reads the list of whoever logged in last.
 */
package com.talderex.old.api.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talderex.old.model.Notification;
import com.talderex.old.model.NotificationList;
import com.talderex.old.model.Online;
import com.talderex.old.model.Photo;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class NotificationApiTest extends LiveApi {
    private final OnlineApi oapi = new OnlineApi(api);
    private final NotificationApi napi = new NotificationApi(api);

    /**
     * Scans the first num items for one whose target_id matches the photo id; returns null when
     * none does, which the later assert uses to show the notification is gone.
     */
    private Notification about(String photoId, NotificationList l) {
        for (int i = 0; i < l.num; i++) if (l.item(i).target_id.equals(photoId)) return l.item(i);
        return null;
    }

    @Test
    public void commentNotifiesTheOwnerUntilRead() throws Exception {
        login("alice");
        Online o = oapi.add("Kites", "", "2030-01-01 10:00:00", "2030-01-08 10:00:00", "", false, "");
        Photo p = oapi.upload(o.id, "Red kite", new ByteArrayInputStream(new byte[] {1}));
        login("bob");
        new PhotoApi(api).comment(p.id, "High up!");
        login("alice");
        NotificationList l = oapi.notifications();
        assertEquals(l.items.length(), l.num);
        Notification n = about(p.id, l);
        assertEquals("notification", n.cate);
        assertEquals(o.id, n.container_id);
        // Marks every notification in the fetched list read, so the owner's next fetch is expected
        // to hold none.
        napi.readNotifications(l);
        assertEquals(0, napi.getNotifications().num);

        login("carol");
        new PhotoApi(api).comment(p.id, "Lovely");
        login("bob");
        n = about(p.id, napi.getNotifications());
        assertEquals("reply", n.cate);
        napi.readNotifications(null, new String[] {n.id});
        assertEquals(null, about(p.id, oapi.notifications()));
        login("alice");
        assertFalse(napi.getNotifications().num == 0);
    }
}
