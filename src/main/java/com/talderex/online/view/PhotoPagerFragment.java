/*
 * Shows one photo of an Online as a page in a pager: a zoomable ImageViewTouch loaded through
 * Universal Image Loader, plus a box with description, author and comment count. The photo and
 * online arrive as JSON strings in the arguments that newInstance builds. onCreate parses them,
 * and onCreateView reads the parsed photo, so they must be present before the view is made. A
 * single tap shows or hides the activity's action bar and the box together. A long press opens an
 * action mode whose save item runs DownloadTask, which copies the image's disc-cache file to media
 * storage. isZoomed and the edge listener registered on the image let the pager decide whether a
 * drag moves the image or turns the page.
 */
package com.talderex.online.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talderex.old.model.Author;
import com.talderex.old.model.Online;
import com.talderex.old.model.Photo;
import com.talderex.online.R;
import com.talderex.online.app.CommentActivity;
import com.talderex.online.app.PhotoActivity;
import com.talderex.online.view.imagezoom.ImageViewTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.io.File;

import priberix.old.io.FileUtils;
import priberix.old.log.NLog;

import org.json.JSONObject;

public class PhotoPagerFragment extends SherlockFragment {
	private static final String TAG = "PPF";
	private PhotoActivity act;
	private Online online;
	private Photo photo;
	private View box;
	private ImageViewTouch imageView;
	private ActionMode mActionMode;
	private View root;
	
	private static final int ACTION_MENU_SAVE = 1001;
	
	public boolean isZoomed() {
		// Counts as zoomed only above scale 1.2: e.g. 1.15 gives 0.15, not zoomed, while 1.3 gives
		// 0.3, zoomed.
		return imageView != null && imageView.getScale() - 1 > 0.2f;
	}
	
	public void reset() {
		if (imageView != null) {
			// Scale 1.0 is the unzoomed state, below the isZoomed threshold.
			imageView.zoomTo(1.0f);
		}
	}
	
	/**
	 * box is set in onCreateView, so this must not be called before the view exists.
	 */
	public void showBox(boolean show) {
		if (show) {
			box.setVisibility(View.VISIBLE);
		} else {
			box.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both models travel as JSON strings in the arguments, which the framework keeps across
	 * recreation of the fragment; onCreate parses them back.
	 */
	public static Fragment newInstance(Context c, Photo p, Online o) {
		Bundle b = new Bundle();
		b.putString("photo", p.jsonString());
		b.putString("online", o.jsonString());
		return Fragment.instantiate(c,
				PhotoPagerFragment.class.getName(), b);
	}
	
	/**
	 * Sets the fields directly; onCreate overwrites them whenever the arguments hold a photo.
	 */
	public void setData(Online o, Photo p) {
		this.online = o;
		this.photo = p;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String photoJson = null;
		if (getArguments() != null) {
			photoJson = getArguments().getString("photo");
		}
		// Any parse failure is swallowed, so the photo may be parsed while online keeps its
		// earlier value.
		if (photoJson != null) {
			try {
				this.photo = new Photo(new JSONObject(photoJson));
				photoJson = getArguments().getString("online");
				this.online = new Online(new JSONObject(photoJson));
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		NLog.d(TAG, "onResume");
		// Brings the box in line with the action bar, whose state other code, such as the comment
		// click, may have changed while this page was away.
		if (act != null && box != null) {
			if (act.isActionBarShowing()) {
				box.setVisibility(View.VISIBLE);
			} else {
				box.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
 	}
	
	@Override
	public void onDestroyView() {
		if (imageView != null) {
			// Drops the bitmap from the view when the view is torn down.
			imageView.setImageBitmap(null);
		}
		NLog.d(TAG, "onDestroyView unbind image bitmap");
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pager_photo, container, false);
		TextView desc = (TextView) v.findViewById(R.id.desc);
		TextView author = (TextView) v.findViewById(R.id.author);
		TextView comment = (TextView) v.findViewById(R.id.comment);
		box = v.findViewById(R.id.container);
		root = v.findViewById(R.id.root);
		act = (PhotoActivity) getActivity();

		NLog.d(TAG, "photo " + this.photo.position);
		// An empty description hides its view instead of showing blank space.
		if (photo.desc.length() > 0) {
			desc.setText(photo.desc);
			desc.setVisibility(View.VISIBLE);
		} else {
			desc.setVisibility(View.GONE);
		}
		comment.setText(Integer.toString(photo.comments_count));
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the bar and box first, then opens CommentActivity with the photo id and
				// online id as extras.
				act.showActionBar(false);
				box.setVisibility(View.GONE);
				Intent in = new Intent(act, CommentActivity.class);
				in.putExtra("photo_id", photo.id);
				in.putExtra("online_id", online.id);
				act.startActivity(in);
			}
		});
		Author a = photo.author;
		if (a != null && a.name.length() > 0) {
			String name = a.name;
			// Names longer than 10 characters are cut to their first 10, e.g. a 14-character name
			// shows 10; R.string.author is formatted with the name and photo.created.
			if (name.length() > 10) {
				name = a.name.substring(0, 10);
			}
			author.setText(act.getString(R.string.author, name,
					photo.created));
			author.setVisibility(View.VISIBLE);
		} else {
			author.setVisibility(View.GONE);
		}

		imageView = (ImageViewTouch)v.findViewById(R.id.image);
		// The pager from the activity hears when the image reaches an edge, so it can start
		// turning the page while the image is zoomed.
		imageView.setOnEdgeListener(act.getPager());
		final ProgressBar spinner = (ProgressBar) v
				.findViewById(R.id.spinner);
		// Stays visible until the loading listener reports completion, failure or cancellation.
		spinner.setVisibility(View.VISIBLE);
		
		// Android-ImageView-Touch interaction
		imageView
				.setOnSingleTapListener(new ImageViewTouch.OnSingleTapListener() {

					@Override
					public void onSingleTap(ImageViewTouch view) {
						if (act.isActionBarShowing()) {
							act.showActionBar(false);
							box.setVisibility(View.GONE);
						} else {
							act.showActionBar(true);
							box.setVisibility(View.VISIBLE);
						}
					}
				});

		// A long press starts SaveActionMode and keeps its handle in mActionMode.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActionMode = getSherlockActivity()
						.startActionMode(new SaveActionMode());
				return true;
			}
		});

		// cacheOnDisc matters beyond display: DownloadTask finds the file to save in the disc
		// cache. resetViewBeforeLoading clears the view first, and ImageDisplayer puts the bitmap
		// in place.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new ImageDisplayer()).cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(0)
				.resetViewBeforeLoading().build();

		ImageLoader.getInstance().displayImage(
				photo.image, imageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						spinner.setVisibility(View.GONE);
					}
				});

		setHasOptionsMenu(true);
		return v;
	}
	
	private class DownloadTask extends AsyncTask<Void, Void, String> {
		// The application outlives this page, which the user may leave before the download ends.
		private final Context context = act.getApplicationContext();
		
		@Override
		protected void onPreExecute() {
			// The first toast uses the activity, which still exists when the task starts;
			// onPostExecute uses the application context.
			Toast.makeText(getSherlockActivity(), R.string.downloading, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				
				// A file exists only once the image has been stored in the disc cache; its
				// absence, or any exception, yields null.
				File f = ImageLoader.getInstance().getDiscCache().get(photo.image);
				if (f != null) {
					String fileName = photo.id;
					
					// The string result, or null, decides in onPostExecute whether the downloaded
					// or failed toast is shown; the scan callback does nothing.
					return FileUtils.saveFileToMedia(context, f, "DoubanOnline", fileName, 
							context.getString(R.string.app_name), new MediaScannerConnection.OnScanCompletedListener() {
								
								@Override
								public void onScanCompleted(String path, Uri uri) {
								}
							});
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Toast.makeText(context, context.getString(R.string.downloaded, result), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, context.getString(R.string.download_failed), Toast.LENGTH_LONG).show();
			}
		}
	}

	private class SaveActionMode implements ActionMode.Callback {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The action mode holds a single item, ACTION_MENU_SAVE, shown with its text if the
			// bar has room.
			menu.add(1, ACTION_MENU_SAVE, 1, R.string.download)
					.setIcon(R.drawable.ic_action_download)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the action mode the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Any item click starts a download, since the save item is the only one added.
			new DownloadTask().execute();
			mode.finish(); // Action picked, so close the CAB
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			
		}
	};

	private class ImageDisplayer implements BitmapDisplayer {

		@Override
		public Bitmap display(Bitmap bitmap, ImageView imageView) {
			if (bitmap != null && imageView != null) {
				((ImageViewTouch) imageView).setImageBitmapReset(bitmap, true);
				AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
				fadeIn.setDuration(400);
				fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
				fadeIn.setRepeatCount(0);
				imageView.startAnimation(fadeIn);
			}
			// The same bitmap is returned to the loader.
			return bitmap;
		}
	}
}
