/*
 * Caches notifications as JSON text in a SQLite table keyed by notification id. The inner helper
 * creates the table the first time the database opens. saveNotifications upserts a whole list in
 * one transaction, getNotifications reads back the 50 highest ids, and clearNotifications deletes
 * every row. Callers own each instance and call close when done, as the static clearNotifications
 * does.
 */
package com.talderex.online.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talderex.old.model.Notification;
import com.talderex.old.model.NotificationList;

import priberix.old.log.NLog;

import org.json.JSONObject;

public class OnlineDB {
	private static final String TAG = "OnlineDB";

	private static int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "online.db";

	private Context context;
	private DatabaseHelper helper;

	public OnlineDB(Context ctx) {
		helper = new DatabaseHelper(ctx);
		context = ctx;
	}

	public Context getContext() {
		return context;
	}

	public void close() {
		try {
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Notification[] getNotifications() {
		Cursor cursor = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// This empty array is returned as is when the query finds no rows or fails, so callers get
		// an empty array, never null.
		Notification[] ns = {};

		try {
			cursor = db.rawQuery(
					"SELECT json FROM notify ORDER BY id DESC LIMIT 50", null);

			int total = cursor.getCount();
			if (total > 0) {
				ns = new Notification[total];
				cursor.moveToFirst();
				for (int i = 0; i < total; i++) {
					try {
						// A row whose JSON fails to parse leaves a null slot in the array, and the
						// loop still moves the cursor on.
						ns[i] = new Notification(
								new JSONObject(cursor.getString(0)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ns;
	}

	public static void clearNotifications(Context ctx) {
		OnlineDB db = new OnlineDB(ctx);
		db.clearNotifications();
		db.close();
	}

	public void clearNotifications() {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL("DELETE FROM notify");
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			// Ending a transaction that was never marked successful rolls it back, so a failed
			// DELETE leaves the rows in place.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	public void saveNotifications(NotificationList ns) {
		Object bindArgs[];
		if (ns != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			bindArgs = new Object[2];
			try {
				db.beginTransaction();
				for (int i = 0; i < ns.num; i++) {
					bindArgs[0] = ns.item(i).id;
					bindArgs[1] = ns.item(i).jsonString();
					// REPLACE overwrites any row with the same id, so saving a notification twice
					// keeps one row holding the newest JSON.
					db.execSQL("REPLACE INTO notify(id, json) values(?,?)",
							bindArgs);
				}
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			NLog.d(TAG, "OnlineDB onCreate");
			db.execSQL("CREATE TABLE notify (id INTEGER PRIMARY KEY, json TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		}
	}
}
