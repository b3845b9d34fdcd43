/*
 * Drives the comment screen end to end. It opens event 900 from its URL, picks the first photo
 * that already has comments, opens that photo's page and follows its comment button into
 * CommentActivity. After logging in through the dialog that a tap on the field brings up, it
 * checks that posting nothing is refused with a toast. It then checks that one press of Enter
 * posts the typed text, and that the API's comment list holds that text exactly once.
 */
package com.talderex.online.app;

import static com.talderex.online.AppStartTest.screen;
import static com.talderex.online.AppStartTest.settle;
import static com.talderex.online.app.OnlineActivityTest.event;
import static com.talderex.online.app.OnlineActivityTest.next;
import static com.talderex.online.app.OnlineActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.talderex.TestRunner;
import com.talderex.old.api.scope.PhotoApi;
import com.talderex.old.model.CommentList;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void listsPostsAndRefusesEmptyComments() throws Exception {
        OnlineActivity o = event();
        int i = 0;
        // Walks forward from index 0 to the first photo with at least one comment, so the comment
        // screen has existing comments to render before the test types its own.
        while (photo(o, i).comments_count == 0) {
            i++;
        }
        PhotoActivity p = PhotoActivityTest.open(o, i);
        PhotoActivityTest.page(p).findViewById(R.id.comment).performClick();
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, next(p)).setup().get();
        // The loaded comments must be on screen before the field is used, so the later check for
        // the new text is not confused with the initial load.
        settle(() -> screen(c).contains("Lovely light!"));
        EditText field = (EditText) c.findViewById(R.id.comment);
        PhotoActivityTest.touch(field, 10, 10, 0, 0); // logged out: the login dialog
        OnlineActivityTest.login("dave");
        settle(() -> AmazonApp.isLogin(c));
        c.findViewById(R.id.post).performClick();
        assertEquals("Please write a comment first.", ShadowToast.getTextOfLatestToast());
        field.setText("Still raining here");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // one press of Enter
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The field is emptied once the post completes, which is the signal that the new comment
        // can be looked for on screen and on the server.
        settle(() -> field.getText().length() == 0);
        assertTrue(screen(c).contains("Still raining here"));
        // Fetches up to 100 comments from offset 0 and counts exact matches; a count of 1 shows
        // that the down and up events of a single Enter press produced one post, not two.
        CommentList all = new PhotoApi(AmazonApp.getApi(c)).comments(c.getIntent().getStringExtra("photo_id"), 0, 100);
        int posted = 0;
        for (int k = 0; k < all.items.length(); k++) {
            posted += all.item(k).content.equals("Still raining here") ? 1 : 0;
        }
        assertEquals(1, posted);
    }
}
