/*
 * Background service that fetches notifications from the API, caches them in OnlineDB and posts
 * one status bar notification with their count. registerAlarm schedules a repeating wake-up alarm
 * that starts this service. Each start runs onHandleIntent on the worker thread, and a non-empty
 * fetch ends with a broadcast of the NOTIFY action. cancelNotify removes the notification and
 * broadcasts NOTIFY_READ.
 */
package com.talderex.online.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talderex.old.api.ApiError;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.NotificationList;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.app.NotifyActivity;
import com.talderex.online.db.OnlineDB;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import priberix.old.log.NLog;
import priberix.old.util.TimeStr;

public class SyncService extends IntentService {
	private static final String TAG = "Sync";

	public static final int NOTIFY_ID = 1001;

	public SyncService() {
		this("sync");
	}

	public SyncService(String name) {
		super(name);
	}

	/**
	 * Returns the delay to a random hour between 9 and 18 on the next day, counted in whole hours
	 * from now. Math.random()*9 rounded gives 0 to 9, so hour is 9 to 18. At 14:40 with an hour of
	 * 12, restHour is 12+24-14 = 22, and the alarm falls 22 hours later at 12:40, because the
	 * minutes are not zeroed.
	 */
	public static long getRestMillis() {
		Calendar gc = new GregorianCalendar();
		NLog.d(TAG, "now " + TimeStr.getJavaFullTime(gc.getTimeInMillis()));
		long hour = 9 + Math.round(Math.random() * 9);
		int restHour = (int)hour + 24 - gc.get(Calendar.HOUR_OF_DAY);
		// 3600000 is one hour in milliseconds. restHour is at most 18+24-0 = 42, and 42 hours fits
		// in an int without overflow.
		long rest = 3600000 * restHour;
        gc.setTimeInMillis(System.currentTimeMillis() + rest);
        NLog.d(TAG, "alarm at " + TimeStr.getJavaFullTime(gc.getTimeInMillis()));

		return rest;
	}

	public static void registerAlarm(Context context) {
		NLog.d(TAG, "registerAlarm");

		AlarmManager am = (AlarmManager) context.getSystemService(
				Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SyncService.class);
		// The same request code with FLAG_UPDATE_CURRENT gives back an equal PendingIntent, so
		// registering again replaces the earlier alarm rather than adding a second one.
		PendingIntent pIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// first run at a random hour of the next day, then daily
		am.setRepeating(
				AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + getRestMillis(),
				AlarmManager.INTERVAL_DAY,
				pIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		NLog.d(TAG, "onStartCommand");
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onHandleIntent(Intent intent) {
		NLog.d(TAG, "onHandleIntent");

		OnlineApi oapi = new OnlineApi(AmazonApp.getApi(this));
		try {
			NotificationList ret = oapi.notifications();
			// A null or empty list posts nothing and sends no broadcast.
			if (ret != null && ret.num > 0) {
				OnlineDB db = new OnlineDB(getApplicationContext());
				db.saveNotifications(ret);
				NLog.d(TAG, "saveNotifications");
				db.close();

				showNotify(this, ret);
				sendBroadcast(new Intent("com.talderex.online.NOTIFY"));
			}
		} catch (ApiError a) {
			a.printStackTrace();
			NLog.d(TAG, a.toString());
		} catch (IOException i) {
			i.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cancelNotify(Context ctx) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFY_ID);

		ctx.sendBroadcast(new Intent("com.talderex.online.NOTIFY_READ"));
	}

	public void showNotify(Context ctx, NotificationList list) {
		NLog.d(TAG, "showNotify");

		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		Notification n = new Notification(icon, getString(R.string.notify_tmpl, list.num), when);
		n.flags = Notification.FLAG_AUTO_CANCEL;

		Intent ni = new Intent(ctx, NotifyActivity.class);
		ni.putExtra("from_notify", true);
		PendingIntent pi = PendingIntent.getActivity(ctx, 0,
				ni, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = pi;

		CharSequence ctitle = ctx.getString(R.string.app_name);
		CharSequence cdesc = ctx.getString(R.string.notify_desc_tmpl, list.num);
		n.setLatestEventInfo(ctx, ctitle, cdesc, pi);

		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the fixed NOTIFY_ID replaces any earlier notification, and cancelNotify removes it
		// by the same id.
		nm.notify(NOTIFY_ID, n);
	}
}
