/*
 * Exercises the Home screen and its three list tabs. The covered paths are paging and
 * pull-to-refresh on the first tab, network failure and the file cache, and login from the third
 * tab, including a login that finishes while the screen is stopped. Logout, the about dialog and
 * lab, an expired session and a recreated activity are covered too. The static helpers are shared
 * with the other screen tests: they fake finger gestures and find the action bar menu. hold() and
 * drain() control AsyncTask.SERIAL_EXECUTOR so a test can decide when background work runs and
 * when its results reach the UI.
 */
package com.talderex.online.app;

import static com.talderex.online.AppStartTest.launch;
import static com.talderex.online.AppStartTest.list;
import static com.talderex.online.AppStartTest.screen;
import static com.talderex.online.AppStartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderex.TestRunner;
import com.talderex.amonsul.constant.AppInfo;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.Online;
import com.talderex.old.model.OnlineList;
import com.talderex.old.model.Session;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.db.OnlineDB;
import com.talderex.online.view.OnlineListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import priberix.old.io.FileCache;
import standin.StandIn;

@RunWith(TestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** Pulls the view down by 300 pixels and lets go, as a finger would. */
    public static void pull(View v) {
        // Each row is an action and a y coordinate: down at y=100, then move and up at y=400, all
        // at x=100 and time 0, so the drag covers 400 - 100 = 300 pixels.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
    }

    /** Swipes the list to its end or back to its top. */
    static void swipe(ListView l, boolean toEnd) {
        // Twenty scrolls of half the list's height move ten list heights in all, enough to reach
        // either end of a list up to ten heights tall; idling afterwards lets any load the scroll
        // triggered get started.
        for (int i = 0; i < 20; i++) {
            l.scrollListBy(toEnd ? l.getHeight() / 2 : -l.getHeight() / 2);
        }
        idle();
    }

    /** The action bar's menu. */
    public static Menu menu(View v) {
        // Depth-first search of the view tree that returns the first ActionMenuView's menu, or
        // null when the subtree has none; the loop condition stops at once for a leaf view that is
        // not a ViewGroup.
        if (v instanceof ActionMenuView) {
            return ((ActionMenuView) v).getMenu();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Menu m = menu(((ViewGroup) v).getChildAt(i));
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    static void idle() {
        // The main looper is paused under Robolectric, so posted runnables, including AsyncTask
        // results, run only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted back. */
    static void drain() throws InterruptedException {
        // SERIAL_EXECUTOR runs tasks one at a time in queue order, so this marker counts down only
        // after every task queued before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails the test instead of hanging if the queued work takes longer than 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Background results are posted to the main looper, so they reach the UI only once it is
        // idled here.
        idle();
    }

    /** Holds back the AsyncTasks started from now on until the latch it gives is counted down. */
    static CountDownLatch hold() {
        CountDownLatch go = new CountDownLatch(1);
        // Occupies the serial executor's single runner, so every task queued after it waits until
        // go counts down or 20 seconds pass; an interrupt is rethrown unchecked.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                go.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return go;
    }

    static OnlineListFragment tab(Home home, int i) {
        // Tab i is the i-th fragment in the fragment manager's list, so the index follows the
        // order in which Home added its list fragments.
        return (OnlineListFragment) home.getSupportFragmentManager().getFragments().get(i);
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so equals() checks inside
        // settle() stay false instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsPageRefreshFailAndComeBackFromTheCache() {
        Home home = launch();
        ListView day = list(home.getWindow().getDecorView());
        // The first tab starts with one page of 10 events.
        assertEquals(10, tab(home, 0).getAdapter().getCount());
        swipe(day, true);
        // The first swipe to the end loads a second page; the second swipe finds no more and shows
        // the no_more text.
        settle(() -> tab(home, 0).getAdapter().getCount() > 10);
        swipe(day, true);
        settle(() -> screen(home).contains(home.getString(R.string.no_more)));
        swipe(day, false);
        // Pulling the list's parent refreshes the tab, which reloads only the first page, so the
        // count drops back to 10.
        pull((View) day.getParent());
        settle(() -> tab(home, 0).getAdapter().getCount() == 10);
        // With the host at localhost:9 the refresh fails with the network error toast, and the 10
        // events already shown are kept.
        AmazonApp.getApi(home).setApiHost("localhost:9");
        pull((View) day.getParent());
        settle(() -> toast().equals(home.getString(R.string.error_net)));
        assertEquals(10, tab(home, 0).getAdapter().getCount());
        // A new Home shows 10 events straight away even though the host still fails, because it
        // reads the list saved by the last good refresh.
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(10, tab(again, 0).getAdapter().getCount());
        AmazonApp.getApi(home).setApiHost("api.talderex.com");
        // Selecting navigation item 1 shows the second tab, which loads its own first page of 10.
        home.getSupportActionBar().setSelectedNavigationItem(1);
        settle(() -> tab(home, 1).isVisible() && tab(home, 1).getAdapter().getCount() == 10);
        ListView week = list(home.getWindow().getDecorView());
        // Clicking position 1 opens the event at adapter index 0, because the refresh header takes
        // position 0; the event goes along as JSON in the online extra.
        week.performItemClick(week.getChildAt(1), 1, 0);
        Intent it = shadowOf(home).getNextStartedActivity();
        assertEquals(OnlineActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(it.getStringExtra("online").contains(((Online) tab(home, 1).getAdapter().getItem(0)).id));
    }

    /**
     * Fills the dialog's name and password and taps OK; input errors come back as toasts, while
     * the dialog stays open for the next try.
     */
    static void login(Dialog d, String name, String password) {
        ((TextView) d.findViewById(R.id.name)).setText(name);
        ((TextView) d.findViewById(R.id.password)).setText(password);
        d.findViewById(R.id.ok).performClick();
    }

    @Test
    public void logsInFromTabTwo() {
        Home home = launch();
        // Tab 2 needs a login: selecting it shows the dialog, and cancelling closes it and moves
        // the selection back to tab 0.
        home.getSupportActionBar().setSelectedNavigationItem(2);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(0, home.getSupportActionBar().getSelectedNavigationIndex());
        home.getSupportActionBar().setSelectedNavigationItem(2);
        idle();
        Dialog login = ShadowDialog.getLatestDialog();
        // Each bad input gets its own toast: an empty name, an empty password, then a wrong
        // password, which needs a round trip and so is awaited with settle.
        login(login, "", "x");
        assertEquals(home.getString(R.string.error_email), toast());
        login(login, "carol", "");
        assertEquals(home.getString(R.string.error_password), toast());
        login(login, "carol", "wrong");
        settle(() -> toast().equals(home.getString(R.string.error_auth_fail)));
        // A refused login stores no session.
        assertNull(Session.get(home));
        // A malformed address is caught before any request, with its own toast, while a bare name
        // such as carol passes that check.
        login(login, "carol@example", "x");
        assertEquals(home.getString(R.string.error_email_format), toast());
        login(login, "carol\uFF20example.com", "wrong"); // a well-formed address, typed with the full-width sign
        settle(() -> toast().equals(home.getString(R.string.error_auth_fail)));
        // The right password closes the dialog and sets the user id that AppInfo reports.
        login(login, "carol", "carol-pass");
        settle(() -> !login.isShowing());
        assertEquals("1003", AppInfo.getUserId());
        // Once logged in, the third tab shows events the user took part in, stays selected, and
        // the menu shows logout and notify.
        settle(() -> tab(home, 2).isVisible() && tab(home, 2).getAdapter().getCount() > 0);
        assertTrue(((Online) tab(home, 2).getAdapter().getItem(0)).participated);
        assertEquals(2, home.getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(menu(home.getWindow().getDecorView()).findItem(R.id.logout).isVisible());
        assertTrue(menu(home.getWindow().getDecorView()).findItem(R.id.notify).isVisible());
    }

    @Test
    public void loginEndingWhileAwayShowsTabTwo() throws Exception {
        ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
        Home home = c.get();
        settle(() -> list(home.getWindow().getDecorView()) != null);
        home.getSupportActionBar().setSelectedNavigationItem(2);
        idle();
        Dialog login = ShadowDialog.getLatestDialog();
        // Queued before the login task, so the login cannot run until away counts down, which
        // happens only after the activity has stopped.
        CountDownLatch away = hold();
        login(login, "carol", "carol-pass");
        c.pause().saveInstanceState(new Bundle()).stop(); // the user leaves while the login runs
        // Releasing the latch lets the login run while Home is stopped; drain() waits for it and
        // delivers its result to the stopped activity.
        away.countDown();
        drain();
        assertTrue(AmazonApp.isLogin(home));
        // Back on screen, Home shows the third tab rather than the first, so the login result
        // delivered while it was stopped was acted on.
        c.restart().resume().postResume();
        settle(() -> tab(home, 2).isVisible() && !tab(home, 0).isVisible());
        assertEquals(2, home.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void logsOutAfterAsking() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Logs in and saves notifications directly, so there is a session, a cached list and
        // stored notifications for the logout to clear.
        AmazonApp.getApi(app).login("alice", "alice-pass");
        OnlineDB db = new OnlineDB(app);
        db.saveNotifications(new OnlineApi(AmazonApp.getApi(app)).notifications());
        assertTrue(db.getNotifications().length > 0);
        Home home = launch();
        home.getSupportActionBar().setSelectedNavigationItem(2);
        settle(() -> tab(home, 2).getAdapter().getCount() > 0);
        // The third tab's loaded list is cached under onlinelist:2.
        assertNotNull(FileCache.get(home, "onlinelist:2"));
        shadowOf(home).clickMenuItem(R.id.logout);
        // Logout asks first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Logout clears the session, returns to tab 0, empties tab 2's list, deletes its cache
        // entry and the saved notifications, then shows logout_done.
        assertNull(Session.get(home));
        assertTrue(tab(home, 0).isVisible());
        assertEquals(0, tab(home, 2).getAdapter().getCount());
        assertNull(FileCache.get(home, "onlinelist:2"));
        assertEquals(0, db.getNotifications().length);
        db.close();
        assertEquals(home.getString(R.string.logout_done), toast());
    }

    @Test
    public void aboutDialogLinksEggBoxesAndLab() {
        Home home = launch();
        // The home item of the action bar opens the about dialog.
        shadowOf(home).clickMenuItem(android.R.id.home);
        idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.version, "1.0"), ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.rate).performClick();
        // Without an activity check, the rate button's market intent is recorded as started even
        // though nothing handles it.
        assertEquals("market://details?id=com.talderex.online", shadowOf(home).getNextStartedActivity().getDataString());
        about.findViewById(R.id.site).performClick();
        Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.site_url), site.getDataString());
        assertTrue(home.getPackageManager().queryIntentActivities(site, 0).isEmpty()); // not the app's event page
        about.findViewById(R.id.declare).performClick();
        // The declare button shows box2 in place of box1; tapping box2 swaps them back.
        assertTrue(about.findViewById(R.id.box2).isShown() && !about.findViewById(R.id.box1).isShown());
        about.findViewById(R.id.box2).performClick();
        assertTrue(about.findViewById(R.id.box1).isShown() && !about.findViewById(R.id.box2).isShown());
        // Feedback starts a Post activity with text that includes the version, and closes the
        // dialog.
        about.findViewById(R.id.feedback).performClick();
        Intent feedback = shadowOf(home).getNextStartedActivity();
        assertEquals("com.talderex.shuo.app.Post", feedback.getComponent().getClassName());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("1.0"));
        assertFalse(about.isShowing());
        // no store app: the rate link opens in the browser
        String web = "https://market.android.com/details?id=com.talderex.online";
        // With checkActivities on, starting an intent that no activity resolves fails; only the
        // web URL is given a handler, so the market link cannot start and the rate button falls
        // back to the browser address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(home).clickMenuItem(android.R.id.home);
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.rate).performClick();
        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());
        // A long press on the icon shows the egg view, and the dialog then closes on its own, so
        // settle waits for that.
        again.findViewById(R.id.icon).performLongClick();
        assertTrue(again.findViewById(R.id.egg).isShown());
        settle(() -> !again.isShowing());
        // The lab item is invoked through the menu and starts LabActivity, which is then built
        // from that intent to check its text.
        menu(home.getWindow().getDecorView()).performIdentifierAction(R.id.lab, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(LabActivity.class.getName(), opened.getComponent().getClassName());
        LabActivity lab = Robolectric.buildActivity(LabActivity.class, opened).setup().get();
        assertTrue(screen(lab).contains(lab.getString(R.string.lab_text)));
    }

    @Test
    public void expiredSessionSendsBackToLogIn() throws Exception {
        // Saves a session by hand with a token the test expects to be refused, so opening tab 2
        // shows login_expired.
        Session.save(RuntimeEnvironment.getApplication(), new JSONObject("{\"douban_user_id\":1001,\"access_token\":\"gone\"}"));
        Home home = launch();
        home.getSupportActionBar().setSelectedNavigationItem(2);
        // The stale session is cleared, the selection falls back to tab 0, and the login dialog
        // fragment tagged login is shown.
        settle(() -> ShadowToast.showedToast(home.getString(R.string.login_expired)));
        assertNull(Session.get(home));
        assertTrue(tab(home, 0).isVisible());
        assertTrue(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("login")).getDialog().isShowing());
        settle(() -> ShadowToast.showedToast(home.getString(R.string.error_unknow)));
        Dialog login = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("login")).getDialog();
        ((TextView) login.findViewById(R.id.name)).setText("dave");
        TextView password = (TextView) login.findViewById(R.id.password);
        password.setText("dave-pass");
        // Enter in the focused password field submits the dialog; counting login events in
        // MobclickAgent.CALLS before and after shows that one press logs exactly one login,
        // drain() first letting queued work finish.
        password.requestFocus();
        int logins = Collections.frequency(MobclickAgent.CALLS, "onEvent login");
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // one press of Enter
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle(() -> !login.isShowing());
        drain();
        assertEquals(logins + 1, Collections.frequency(MobclickAgent.CALLS, "onEvent login"));
    }

    @Test
    public void aFailedLoadMoreOrRefreshCanBeTriedAgain() {
        Home home = launch();
        ListView day = list(home.getWindow().getDecorView());
        // Loading the next page fails with the network error toast.
        AmazonApp.getApi(home).setApiHost("localhost:9");
        swipe(day, true);
        settle(() -> toast().equals(home.getString(R.string.error_net)));
        AmazonApp.getApi(home).setApiHost("api.talderex.com");
        // With the host restored, going back to the top and down again asks for the failed page
        // once more, and this time it arrives.
        swipe(day, false);
        swipe(day, true); // the end asks for the next page again
        settle(() -> tab(home, 0).getAdapter().getCount() > 10);
        AmazonApp.getApi(home).setApiHost("localhost:9");
        // Clears the earlier toast so the next settle waits for the refresh's own error.
        ShadowToast.reset();
        swipe(day, false);
        pull((View) day.getParent());
        settle(() -> toast().equals(home.getString(R.string.error_net)));
        // After the failed refresh the refresh header's first child is hidden again rather than
        // left showing.
        View spinner = ((ViewGroup) day.getAdapter().getView(0, null, day)).getChildAt(0); // the refresh header's
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void aRecreatedHomeKeepsEachListsCategory() throws Exception {
        // recreate() rebuilds Home from its saved state, so its fragments come back from that
        // state.
        Home again = Robolectric.buildActivity(Home.class).setup().recreate().get();
        assertEquals(3, again.getSupportFragmentManager().getFragments().size()); // the restored lists, no new ones
        OnlineListFragment week = tab(again, 1); // restored through the empty constructor
        // Refreshes the restored second tab by hand and waits for its first page of 10.
        week.onRefresh(null);
        settle(() -> week.getAdapter().getCount() == 10);
        // The 10 ids match weekList(0, 10) in order, so the restored fragment kept the week list
        // rather than loading another category.
        OnlineList w = new OnlineApi(AmazonApp.getApi(again)).weekList(0, 10);
        for (int i = 0; i < 10; i++) {
            assertEquals(w.item(i).id, ((Online) week.getAdapter().getItem(i)).id);
        }
    }
}
