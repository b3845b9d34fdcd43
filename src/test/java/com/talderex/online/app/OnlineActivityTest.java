/*
 * Tests the event screen and provides helpers that the comment and photo tests reuse. event()
 * opens event 900 from its URL, photos() and photo() reach the adapter behind the list's header
 * wrapper, and login() fills the latest login dialog. next() waits for the next started activity,
 * and shared() reads the share intent by reflection. The tests cover the detail text and info
 * dialog, sharing, sorting, and paging from 32 to 40 photos with the page cached before it is
 * shown. They also cover joining after login, and a failed refresh that keeps the photos shown.
 */
package com.talderex.online.app;

import static com.talderex.online.AppStartTest.launch;
import static com.talderex.online.AppStartTest.list;
import static com.talderex.online.AppStartTest.screen;
import static com.talderex.online.AppStartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;
import com.talderex.TestRunner;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.Online;
import com.talderex.old.model.Photo;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.adapter.PhotoListAdapter;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import priberix.old.io.FileCache;
import standin.StandIn;

/** Event detail: from Home or from its URL; photos, paging, sort, info, share, login from the post menu, join. */
@RunWith(TestRunner.class)
public class OnlineActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** The photos of the event on screen. */
    static PhotoListAdapter photos(Activity a) {
        ListView l = list(a.getWindow().getDecorView());
        // The list's adapter wraps the PhotoListAdapter in a HeaderViewListAdapter; getCount()
        // counts rows while getPhotoCount() counts photos.
        return (PhotoListAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
    }

    static Photo photo(Activity a, int i) {
        return (Photo) photos(a).getItem(i);
    }

    /** The stand-in's event 900 (40 photos, in no list) opened from its URL, its first page loaded. */
    static OnlineActivity event() {
        OnlineActivity a = Robolectric.buildActivity(OnlineActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.talderex.com/online/900/"))).setup().get();
        // Returns only after the first page has delivered at least one photo.
        settle(() -> photos(a).getPhotoCount() > 0);
        return a;
    }

    /** The view showing the text (or described by it, as an action item without room for its text). */
    static View find(Activity a, String text) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // out.get(0) throws when nothing matches; searching content descriptions as well finds
        // action items shown as icons only.
        return out.get(0);
    }

    /** Taps the action bar's "Add photo"; returns its submenu. */
    static Menu post(Activity a) {
        View v = find(a, "Add photo");
        v.performClick();
        // The submenu comes from the menu item behind the action view, so the matched view must be
        // an ActionMenuItemView.
        return ((ActionMenuItemView) v).getItemData().getSubMenu();
    }

    /** Logs in with the login dialog on screen (seeded passwords are name-pass). */
    static void login(String name) {
        // Idles first so a dialog shown by a posted action is already the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.name)).setText(name);
        ((TextView) d.findViewById(R.id.password)).setText(name + "-pass");
        d.findViewById(R.id.ok).performClick();
    }

    /** The next activity the activity starts, once it does. */
    static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it from Robolectric's queue.
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The intent the share action hands the app the user picks (ShareActionProvider keeps it in its model). */
    static Intent shared(Activity a) throws Exception {
        // ActivityChooserModel.get and getIntent are not public, so reflection opens them; the
        // model for share_history.xml holds the intent set on the share provider.
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
                .getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, a, "share_history.xml");
        Method intent = model.getClass().getDeclaredMethod("getIntent");
        intent.setAccessible(true);
        return (Intent) intent.invoke(model);
    }

    @Test
    public void showsAnEventFromHomeOrItsUrl() throws Exception {
        Home home = launch();
        ListView events = list(home.getWindow().getDecorView());
        events.performItemClick(events.getChildAt(1), 1, 0);
        Intent it = next(home);
        // The event travels as JSON in the online extra and is parsed back to compare with what
        // the screen shows.
        Online o = new Online(new JSONObject(it.getStringExtra("online")));
        OnlineActivity a = Robolectric.buildActivity(OnlineActivity.class, it).setup().get();
        settle(() -> photos(a).getPhotoCount() == o.photo_count);
        assertTrue(screen(a).contains(o.title + "\n" + o.desc));
        // Rows hold four photos each, rounded up: for example, 10 photos give (10 + 3) / 4 = 3
        // rows.
        assertEquals((o.photo_count + 3) / 4, photos(a).getCount());
        a.findViewById(R.id.desc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Tags: " + String.join(" ", o.tags), ((TextView) info.findViewById(R.id.tags)).getText().toString());
        // Only the first 16 characters of begin_time and end_time are compared against the start
        // of the shown text.
        assertTrue(((TextView) info.findViewById(R.id.stime)).getText().toString().startsWith("Starts: " + o.begin_time.substring(0, 16)));
        assertTrue(((TextView) info.findViewById(R.id.etime)).getText().toString().startsWith("Ends: " + o.end_time.substring(0, 16)));
        info.dismiss();
        Intent share = shared(a);
        assertEquals("Have a look at " + o.title + ": " + o.alt, share.getStringExtra(Intent.EXTRA_TEXT));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(o.alt)); // the shared link opens the event page
        // Resolving the event's alt URL lands on OnlineActivity itself.
        assertEquals(OnlineActivity.class.getName(), a.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals(o.image, new JSONObject(share.getStringExtra("douban_share_json")).getString("image"));

        OnlineActivity u = event();
        assertEquals(0, photo(u, 0).liked_count);
        u.getSupportActionBar().setSelectedNavigationItem(1); // by votes, then by time again
        // Sorted by votes, the first photo has likes; sorted by time again, it has none.
        settle(() -> photo(u, 0).liked_count > 0);
        u.getSupportActionBar().setSelectedNavigationItem(0);
        settle(() -> photo(u, 0).liked_count == 0);
        // The first page holds 32 of the event's 40 photos.
        assertEquals(32, photos(u).getPhotoCount());
        ListView l = list(u.getWindow().getDecorView());
        ArrayList<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the load waits until the test runs it
        l.setSelection(l.getCount() - 2); // the last row shows: the next page loads
        // Idling 100 ms lets the list react to the new selection and submit the load, which the
        // override captures instead of running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run); // the page is in and cached, not yet delivered to the list
        // The cache already holds all 40 photos while the adapter still shows 32; settle then runs
        // the posted result, which delivers the rest.
        assertEquals(40, FileCache.get(u, "photolist:time:900").getJSONArray("photos").length());
        assertEquals(32, photos(u).getPhotoCount());
        settle(() -> photos(u).getPhotoCount() == 40);
        post(u); // logged out: the login dialog, which reopens the event
        login("alice");
        OnlineActivity again = Robolectric.buildActivity(OnlineActivity.class, next(u)).setup().get();
        settle(() -> photos(again).getPhotoCount() > 0);
        // Join sits in the post submenu; after it succeeds the item is disabled and the API
        // reports the user as taking part.
        post(again).performIdentifierAction(R.id.join, 0);
        settle(() -> ShadowToast.showedToast("You joined this event."));
        assertFalse(post(again).findItem(R.id.join).isEnabled());
        assertTrue(new OnlineApi(AmazonApp.getApi(again)).get("900").participated);
    }

    @Test
    public void aFailedRefreshKeepsThePhotosAndALinkWaitsForItsEvent() {
        OnlineActivity u = event();
        PhotoListAdapter shown = photos(u);
        ListView l = list(u.getWindow().getDecorView());
        HomeTest.swipe(l, true);
        settle(() -> shown.getPhotoCount() == 40 && !l.isLayoutRequested()); // laid out, else the layout takes the list back down
        HomeTest.swipe(l, false);
        AmazonApp.getApi(u).setApiHost("localhost:9");
        ArrayList<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        HomeTest.pull((View) l.getParent());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The pull starts exactly one task, the refresh.
        assertEquals(1, held.size());
        held.get(0).run(); // the refresh fails
        shadowOf(Looper.getMainLooper()).idle();
        // The failed refresh leaves all 40 loaded photos on screen.
        assertEquals(40, shown.getPhotoCount());
        OnlineActivity link = Robolectric.buildActivity(OnlineActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.talderex.com/online/900/"))).setup().get();
        post(link).performIdentifierAction(R.id.camera, 0); // its event not loaded
        assertNull(shadowOf(link).getNextStartedActivity());
    }
}
