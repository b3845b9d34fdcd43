/*
 * Drives PhotoActivity under Robolectric with timed touch gestures and checks paging, the hiding
 * bars, double-tap zoom, Save, Share, comments, loading more pages, logging in and joining. The
 * helpers open the viewer by tapping a photo in an OnlineActivity event list. They wait until
 * every page the pager holds shows a loaded, fully faded-in image, send MotionEvent sequences
 * while moving the paused main looper's clock, and draw frames so the pager's settling scroll
 * advances. Gestures must be followed by idle or frame before asserting, because tap detection,
 * animations and scrolling all run off that clock. The "n of count" title tracks the current page.
 */
package com.talderex.online.app;

import static com.talderex.online.AppStartTest.list;
import static com.talderex.online.AppStartTest.settle;
import static com.talderex.online.app.OnlineActivityTest.event;
import static com.talderex.online.app.OnlineActivityTest.next;
import static com.talderex.online.app.OnlineActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talderex.TestRunner;
import com.talderex.old.model.Online;
import com.talderex.online.R;
import com.talderex.online.adapter.PhotoListAdapter;
import com.talderex.online.adapter.PhotoPagerAdapter;
import com.talderex.online.view.PhotoViewPager;
import com.talderex.online.view.imagezoom.ImageViewTouch;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** The photo viewer, on a phone whose action bar holds Details, Add photo and Share. */
@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoActivityTest {

    /**
     * Runs once before any test in the class, so StandIn.start() has already been called when the
     * first event() or login runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** Taps photo i of the event on screen; the viewer opens on it, its image shown. */
    static PhotoActivity open(OnlineActivity o, int i) {
        ListView l = list(o.getWindow().getDecorView());
        // Photos sit four to a row, starting at list child 2. For i = 5 this taps row child 3 (2 +
        // 5 / 4) and button PHOTO_IDS[1] (5 % 4). A ListView's children are only the rows laid
        // out, so i must fall in a row on screen.
        l.getChildAt(2 + i / 4).findViewById(PhotoListAdapter.PHOTO_IDS[i % 4]).performClick();
        // The click only records the intent. next(o) takes it and Robolectric builds the viewer
        // from it, since nothing starts the activity for real.
        PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class, next(o)).setup().get();
        image(a);
        return a;
    }

    /**
     * The photo on the current page, once it and the pages beside it show their images (not the
     * empty drawable set while one loads), faded in: a fade running during a gesture moves the
     * clock on by its frames.
     */
    static ImageViewTouch image(PhotoActivity a) {
        // settle polls until both conditions hold. page(a) stays null until the adapter has a
        // current fragment.
        settle(() -> page(a) != null && shown(a.getPager()));
        return (ImageViewTouch) page(a).findViewById(R.id.image);
    }

    /**
     * True only when every child of the pager has a drawable of positive intrinsic width and no
     * unfinished animation. A width of zero or less marks the empty drawable set while a page
     * loads.
     */
    static boolean shown(ViewGroup pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            ImageViewTouch v = (ImageViewTouch) pages.getChildAt(i).findViewById(R.id.image);
            if (v.getDrawable() == null || v.getDrawable().getIntrinsicWidth() <= 0
                    || v.getAnimation() != null && !v.getAnimation().hasEnded()) {
                return false;
            }
        }
        return true;
    }

    /** The view of the current page. */
    static View page(PhotoActivity a) {
        PhotoPagerAdapter pages = (PhotoPagerAdapter) a.getPager().getAdapter();
        // Returns null before the first page fragment exists, so image() keeps polling instead of
        // throwing.
        return pages.getCurrentFragment() == null ? null : pages.getCurrentFragment().getView();
    }

    static void idle(int ms) {
        // Moves the paused main looper's clock by ms and runs everything that falls due. Taps,
        // fades and delays only elapse through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger down at (x, y), held for ms, moved by dx in 20 steps, then up. */
    static void touch(View v, float x, float y, int ms, float dx) {
        touch(v, x, y, ms, dx, MotionEvent.ACTION_UP);
    }

    /** The same gesture ending with the given action (up, or cancel when a parent takes it over). */
    static void touch(View v, float x, float y, int ms, float dx, int end) {
        // Every event reuses this down time so the view sees one gesture. Later events take the
        // current uptime, so their spacing matches the idle calls.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding before any move lets a long-press timeout fire. With ms 0 and dx 0 the gesture
        // is a plain tap.
        idle(ms);
        // dx 0 skips the moves. Each step comes 16 ms after the last, and step i sits at x + dx *
        // i / 20. For example, dx -250 moves in steps of -12.5 px and ends at x - 250 after 320
        // ms.
        for (int i = 1; i <= 20 && dx != 0; i++) {
            idle(16);
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 20, y, 0));
        }
        // The end event lands at x + dx, where the last move left the finger.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), end, x + dx, y, 0));
    }

    /** Draws the screen for a second, ten frames (drawing moves a settling pager). */
    static void frame(PhotoActivity a) {
        for (int i = 0; i < 10; i++) {
            idle(100);
            // A 1x1 bitmap is enough, since drawing the decor view is what moves the pager's
            // scroller toward its target page. Each draw follows 100 ms of clock.
            a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void swipesZoomsSavesSharesJoinsAndOpensComments() throws Exception {
        PhotoActivity a = open(event(), 0);
        PhotoViewPager pager = a.getPager();
        // The expected title suffix is built from photo_count in the JSON that the intent carries
        // under "online".
        String of = " of " + new Online(new JSONObject(a.getIntent().getStringExtra("online"))).photo_count;
        assertEquals("1" + of, a.getTitle());
        // A 250 px leftward drag from x 300 flips to page 2 once frame lets the pager settle.
        touch(pager, 300, 300, 0, -250); // swipe
        frame(a);
        assertEquals("2" + of, a.getTitle());
        ImageViewTouch image = image(a);
        touch(image, 100, 100, 0, 0); // single tap: the bars hide
        // After 500 ms with no second tap, the first tap counts as single and hides the bars.
        idle(500);
        assertFalse(a.getSupportActionBar().isShowing());
        touch(image, 100, 100, 0, 0); // double tap: zoom
        // Two taps 50 ms apart form a double tap, which zooms the image.
        idle(50);
        touch(image, 100, 100, 0, 0);
        idle(1000);
        assertTrue(image.getScale() > 2);
        // A 600 px drag on the zoomed image first pans it to its edge; the rest goes to the pager,
        // which moves on to page 3.
        touch(pager, 200, 300, 0, -600); // the zoomed photo dragged past its edge
        frame(a);
        assertEquals("3" + of, a.getTitle());

        // The 800 ms hold before release makes a long press, which opens the menu holding Save.
        touch(image(a), 100, 100, 800, 0); // long press: Save
        OnlineActivityTest.find(a, "Save").performClick();
        settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to "));
        // substring(9) drops "Saved to " (nine characters), leaving the path of the saved file,
        // which must not be empty on disk.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(9)).length() > 0);
        Intent share = OnlineActivityTest.shared(a);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("A photo from "));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        page(a).findViewById(R.id.comment).performClick();
        assertEquals(CommentActivity.class.getName(), next(a).getComponent().getClassName());

        // Jumps to position 17 without animation. Loading more is expected to follow, raising the
        // adapter count above 32.
        pager.setCurrentItem(17, false); // swiped on to photo 18: fewer than half a page left
        settle(() -> pager.getAdapter().getCount() > 32);
        assertEquals("18" + of, a.getTitle());
        touch(image(a), 100, 100, 0, 0); // the bars show again
        idle(500);
        assertTrue(a.getSupportActionBar().isShowing());
        post(a); // logged out: the login dialog, which reopens the photo
        OnlineActivityTest.login("bob");
        // After login the viewer is rebuilt from the intent it started, and must come back at
        // position 17.
        PhotoActivity again = Robolectric.buildActivity(PhotoActivity.class, next(a)).setup().get();
        settle(() -> again.getPager().getCurrentItem() == 17);
        assertEquals("18" + of, again.getTitle());
        post(again).performIdentifierAction(R.id.join, 0);
        settle(() -> ShadowToast.showedToast("You joined this event."));
        // Once joined, the Join item is disabled.
        assertFalse(post(again).findItem(R.id.join).isEnabled());
    }

    @Test
    public void aCancelledEdgeDragEndsAndASaveOutlivesThePage() {
        OnlineActivity o = event();
        // Opens the viewer like open(), but keeps the controller so the activity can be destroyed
        // later.
        list(o.getWindow().getDecorView()).getChildAt(2).findViewById(PhotoListAdapter.PHOTO_IDS[0]).performClick();
        ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class, next(o)).setup();
        PhotoActivity a = c.get();
        image(a);
        frame(a); // the pager settles, as after the swipe above
        ImageViewTouch image = image(a);
        touch(image, 100, 100, 0, 0); // double tap: zoom
        idle(50);
        touch(image, 100, 100, 0, 0);
        idle(1000);
        assertTrue(image.getScale() > 2);
        // The edge drag ends with ACTION_CANCEL instead of UP, and the pager must not be left
        // fake-dragging.
        touch(a.getPager(), 200, 300, 0, -600, MotionEvent.ACTION_CANCEL); // past the edge, then cancelled
        frame(a);
        assertFalse(a.getPager().isFakeDragging());

        touch(image(a), 100, 100, 800, 0); // long press: Save, then the user leaves
        ArrayList<Runnable> held = new ArrayList<>();
        // AsyncTasks started by Save are caught in held instead of running. The override is
        // cleared right after, so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        OnlineActivityTest.find(a, "Save").performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The activity is paused, stopped and destroyed before the held save runs. The save must
        // still finish and show its toast with no live activity.
        c.pause().stop().destroy();
        held.forEach(Runnable::run);
        idle(100);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to "));
    }
}
