/*
 * Runs one upload in three steps: picking an image, asking for its text, then uploading on a
 * background thread. onCreate opens the camera or the gallery. onActivityResult reads the returned
 * image and opens a dialog that cannot be cancelled, whose buttons either start UploadTask or
 * finish. On success the event page is reopened; on failure a toast shows, and either way this
 * activity finishes.
 */
package com.talderex.online.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.Online;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

import priberix.app.ExternalStorageUtils;

/**
 * Adds a photo to the event in "online": takes it from the camera or the gallery ("cate"), asks
 * for a description, uploads it, then shows the user's uploads to that event.
 */
public class PostActivity extends Activity {
	private Online online;
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Without a valid "online" extra there is nothing to post to, so the activity closes
			// before anything else runs.
			online = new Online(new JSONObject(getIntent().getStringExtra("online")));
		} catch (Exception e) {
			finish();
			return;
		}
		// The same file name is used every time, so a new photo overwrites the last one.
		cameraFile = new File(ExternalStorageUtils.getCacheDirectory(this, "post"), "camera.jpg");
		// Skipped when the activity is recreated, e.g. after a rotation, so the picker does not
		// open a second time.
		if (savedInstanceState == null) {
			startActivityForResult("camera".equals(getIntent().getStringExtra("cate"))
					? new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
					: new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0);
		}
	}

	/**
	 * The gallery answers with the picture's Uri; the camera wrote it to cameraFile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling the camera or the gallery ends the activity; the request code is not checked,
		// since only one request is ever made.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		// When the camera returns no data Uri, the photo is read from cameraFile.
		final Uri uri = data != null && data.getData() != null ? data.getData() : Uri.fromFile(cameraFile);
		final EditText desc = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.post).setView(desc)
				.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new UploadTask(uri, desc.getText().toString()).execute();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
	}

	private class UploadTask extends AsyncTask<Void, Void, Boolean> {
		private final Uri uri;
		private final String desc;
		private ProgressDialog dialog;

		UploadTask(Uri uri, String desc) {
			this.uri = uri;
			this.desc = desc;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(PostActivity.this, null, getString(R.string.uploading), true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The stream is closed in finally even when the upload throws; any exception turns
				// into false and the error toast.
				InputStream in = getContentResolver().openInputStream(uri);
				try {
					new OnlineApi(AmazonApp.getApi(PostActivity.this)).upload(online.id, desc, in);
				} finally {
					in.close();
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			dialog.dismiss();
			if (ok) {
				// An open page of this event refreshes when it comes back.
				sendBroadcast(new Intent(OnlineActivity.INTENT_ONLINE_REFRESH).putExtra("online_id", online.id));
				startActivity(new Intent(PostActivity.this, OnlineActivity.class)
						.putExtra("online", online.jsonString()).putExtra("uploaded", true).putExtra("refresh", true));
			} else {
				AmazonApp.showToast(PostActivity.this, R.string.error_upload);
			}
			finish();
		}
	}
}
