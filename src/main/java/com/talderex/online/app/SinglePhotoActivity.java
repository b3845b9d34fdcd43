/*
 * Sets no layout of its own: it loads the event and the photo on a background thread, builds the
 * intents for the screens to show and finishes. When show_comments is set, startActivities stacks
 * CommentActivity above PhotoActivity, so leaving the comments returns to the photo.
 */
package com.talderex.online.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.talderex.old.api.Api;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.api.scope.PhotoApi;
import com.talderex.old.model.Online;
import com.talderex.old.model.Photo;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens the photo a notification names (online_id, photo_id): loads the event and the photo and
 * shows the photo alone in PhotoActivity, with its comments on top when show_comments is set.
 */
public class SinglePhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LoadTask().execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, Intent[]> {

		@Override
		protected Intent[] doInBackground(Void... params) {
			Intent it = getIntent();
			try {
				Api api = AmazonApp.getApi(SinglePhotoActivity.this);
				// The two requests run one after the other; if either fails, nothing is started
				// and a network error toast shows instead.
				Online online = new OnlineApi(api).get(it.getStringExtra("online_id"));
				Photo photo = new PhotoApi(api).get(it.getStringExtra("photo_id"));
				// A one-photo list; "uploaded" makes PhotoActivity show it instead of the event's
				// cached list.
				JSONObject list = new JSONObject().put("photos", new JSONArray().put(photo.data))
						.put("count", 1).put("total", 1);
				Intent photoIntent = new Intent(SinglePhotoActivity.this, PhotoActivity.class)
						.putExtra("online", online.jsonString()).putExtra("uploaded", true)
						.putExtra("photo_list", list.toString());
				if (!it.getBooleanExtra("show_comments", false)) {
					return new Intent[] { photoIntent };
				}
				// The comment screen gets the ids from the loaded models, not from the extras.
				return new Intent[] { photoIntent, new Intent(SinglePhotoActivity.this, CommentActivity.class)
						.putExtra("photo_id", photo.id).putExtra("online_id", online.id) };
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Intent[] intents) {
			if (intents != null) {
				startActivities(intents);
			} else {
				AmazonApp.showToast(SinglePhotoActivity.this, R.string.error_net);
			}
			// Finishes in both cases, so this activity never stays on the back stack.
			finish();
		}
	}
}
