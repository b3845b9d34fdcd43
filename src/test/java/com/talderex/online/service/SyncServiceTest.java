/*
 * Checks the daily sync and its link to Home's notice icon. Launching Home while logged in must
 * schedule a repeating alarm every AlarmManager.INTERVAL_DAY that targets SyncService, and also
 * start SyncService at once. Running the service's work by hand must store notifications, post one
 * under NOTIFY_ID that opens NotifyActivity, and switch Home's notify item to the new-notice icon.
 * Opening NotifyActivity must clear posted notifications and return the item to its plain, hidden
 * state.
 */
package com.talderex.online.service;

import static com.talderex.online.AppStartTest.launch;
import static com.talderex.online.AppStartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talderex.TestRunner;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.app.Home;
import com.talderex.online.app.HomeTest;
import com.talderex.online.app.NotifyActivity;
import com.talderex.online.db.OnlineDB;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandIn;

@RunWith(TestRunner.class)
public class SyncServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void dailySyncNotifiesAndHomeLightsItsIcon() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Logs in before Home launches, so the sync alarm and service start under a signed-in
        // account.
        AmazonApp.getApi(app).login("bob", "bob-pass");
        Home home = launch();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent carries the intent later handed to the service.
        Intent sync = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals(SyncService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        // Calls onHandleIntent directly on the test thread, so the sync finishes before the next
        // line.
        Robolectric.buildService(SyncService.class, sync).create().get().onHandleIntent(sync);
        // Runs what the sync posted to the main thread, such as the icon change, before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new OnlineDB(app).getNotifications().length > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getNotification(SyncService.NOTIFY_ID).contentIntent).getSavedIntent();
        assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());
        MenuItem notify = HomeTest.menu(home.getWindow().getDecorView()).findItem(R.id.notify);
        assertEquals(R.drawable.ic_menu_notice_new, shadowOf(notify.getIcon()).getCreatedFromResId());
        assertTrue(notify.isVisible());
        NotifyActivity shown = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
        ListView list = ((PullToRefreshListView) shown.findViewById(R.id.list)).getRefreshableView();
        // The list fills asynchronously; the wait runs until it holds more than two entries.
        settle(() -> list.getCount() > 2);
        // Opening the list must cancel every posted notification and reset Home's notify item.
        assertEquals(0, shadowOf(nm).size());
        assertEquals(R.drawable.ic_menu_notice, shadowOf(notify.getIcon()).getCreatedFromResId());
        assertFalse(notify.isVisible());
    }
}
