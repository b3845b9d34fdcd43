/*
 * Builds SinglePhotoActivity from the extras a comment notification carries: event id, photo id
 * and show_comments. It checks that the activity starts both a one-photo PhotoActivity and a
 * CommentActivity, then opens each and waits for the photo's description and comments to appear.
 */
package com.talderex.online.app;

import static com.talderex.online.AppStartTest.screen;
import static com.talderex.online.AppStartTest.settle;
import static com.talderex.online.app.OnlineActivityTest.event;
import static com.talderex.online.app.OnlineActivityTest.next;
import static com.talderex.online.app.OnlineActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talderex.TestRunner;
import com.talderex.old.model.Photo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;

@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePhotoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** Opened as NotifyActivity opens it for a comment notification on a photo of event 900. */
    @Test
    public void showsTheNotifiedPhotoAndItsComments() {
        OnlineActivity o = event();
        int i = 0;
        // Scans from photo 0 for the first photo with at least one comment, so the comments screen
        // has something to show.
        while (photo(o, i).comments_count == 0) {
            i++;
        }
        Photo p = photo(o, i);
        SinglePhotoActivity s = Robolectric.buildActivity(SinglePhotoActivity.class, new Intent(o, SinglePhotoActivity.class)
                .putExtra("online_id", "900").putExtra("photo_id", p.id).putExtra("show_comments", true)).setup().get();
        Intent comments = next(s), photo = next(s); // the last started (on top) comes first
        PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
        PhotoActivityTest.image(a);
        // The viewer holds only the notified photo, so its title reads "1 of 1".
        assertEquals("1 of 1", a.getTitle());
        assertTrue(screen(a).contains(p.desc));
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
        // Comments load asynchronously, so the test waits for the comment text.
        settle(() -> screen(c).contains("Lovely light!"));
    }
}
