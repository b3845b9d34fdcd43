/*
 * Tests the notification screen opened from Home's notify item. A pull on the empty screen fetches
 * notifications, saves them to OnlineDB and marks them read on the server, and a tapped row opens
 * the photo that notification targets. A second test holds the fetch on the AsyncTask executor,
 * destroys the activity before it runs, and checks that the list was not reloaded.
 */
package com.talderex.online.app;

import static com.talderex.online.AppStartTest.launch;
import static com.talderex.online.AppStartTest.screen;
import static com.talderex.online.AppStartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talderex.TestRunner;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.db.OnlineDB;

import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

@RunWith(TestRunner.class)
public class NotifyActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void pullFetchesSavesMarksReadAndOpensThePhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AmazonApp.getApi(app).login("dave", "dave-pass");
        Home home = launch();
        shadowOf(home).clickMenuItem(R.id.notify);
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(screen(notify).contains(notify.getString(R.string.no_notify)));
        PullToRefreshListView pull = (PullToRefreshListView) notify.findViewById(R.id.list);
        ListView list = pull.getRefreshableView();
        HomeTest.pull(notify.getWindow().getDecorView()); // a finger on the empty screen
        // Two rows of the list are not notifications, so the saved count is list.getCount() - 2.
        settle(() -> list.getCount() > 2);
        assertEquals(list.getCount() - 2, new OnlineDB(app).getNotifications().length);
        // After the fetch the API's num for notifications is 0, which is how this test checks they
        // were marked read.
        assertEquals(0, new OnlineApi(AmazonApp.getApi(app)).notifications().num);
        // Position 1 is the first notification, after the one leading row, and its target_id is
        // the photo id the opened SinglePhotoActivity gets.
        list.performItemClick(null, 1, 0);
        Intent photo = shadowOf(notify).getNextStartedActivity();
        assertEquals(SinglePhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(new OnlineDB(app).getNotifications()[0].target_id, photo.getStringExtra("photo_id"));
    }

    @Test
    public void leavingDuringAFetchEndsIt() throws Exception {
        AmazonApp.getApi(RuntimeEnvironment.getApplication()).login("carol", "carol-pass");
        ActivityController<NotifyActivity> c = Robolectric.buildActivity(NotifyActivity.class).setup();
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.list)).getRefreshableView();
        int shown = list.getAdapter().getCount();
        // Held before the pull, so the fetch it starts cannot run until the activity has been
        // destroyed.
        CountDownLatch away = HomeTest.hold();
        HomeTest.pull(c.get().getWindow().getDecorView());
        c.pause().stop().destroy(); // the user leaves before the fetch ends
        away.countDown();
        HomeTest.drain();
        assertEquals(shown, list.getAdapter().getCount()); // nothing reloaded from the closed database
    }
}
