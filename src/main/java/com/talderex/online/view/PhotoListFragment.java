/*
 * Shows the photos of one Online, a page at a time, in a pull-to-refresh list with a title and
 * description header. A pull-up refresh sets start to 0, and onLoadMore sets it to the number of
 * photos the adapter already holds. Both go through load(), which cancels any running OnlineTask
 * and starts a new one. The task fetches PAGE_COUNT photos off the UI thread. For lists that are
 * not uploaded, it also writes the list loaded so far to FileCache under a key built from sort and
 * online id, and onRestore reads that key back to fill an empty list. onPostExecute then clears
 * the adapter on a successful refresh, appends the page and updates the list's load-more state,
 * using the start, uploaded and more values shared with the fragment.
 */
package com.talderex.online.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.Online;
import com.talderex.old.model.PhotoList;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.adapter.PhotoListAdapter;
import com.talderex.online.app.InfoDialogFragment;
import com.talderex.online.app.OnlineActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;

import priberix.old.io.FileCache;
import priberix.old.log.NLog;

import org.json.JSONObject;

public class PhotoListFragment extends SherlockFragment implements
		PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnAutoLoadMoreListener {
	private static final String TAG = "PLF";
	private Context context;
	private OnlineActivity act;
	/**
	 * Offset of the first photo the next load requests; 0 marks a refresh, and onPostExecute reads
	 * it again to tell a refresh from a load-more.
	 */
	private int start;
	private PullToRefreshListView list;
	private OnlineApi oapi;
	private PhotoListAdapter adapter;
	private String sort;
	private TextView descText;
	private TextView title;
	private Online online;
	/**
	 * When true, pages come from minePhotos and are neither written to nor restored from
	 * FileCache.
	 */
	private boolean uploaded;
	/**
	 * Kept so load and onDetach can cancel the task still running.
	 */
	private OnlineTask task;

	private static final int PAGE_COUNT = 32;
	/**
	 * 86400 * 7 = 604800, the number of seconds in seven days, passed as the lifetime of each
	 * cached list.
	 */
	private static final long JSON_EXPIRE = 86400 * 7;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// task and start reset on every activity creation, but oapi and adapter are built only
		// once per fragment instance, so an adapter that outlives its view keeps its rows.
		task = null;
		start = 0;
		context = getActivity();
		act = (OnlineActivity) getActivity();
		if (oapi == null) {
			oapi = new OnlineApi(AmazonApp.getApi(context));
			adapter = new PhotoListAdapter(context);
		}
		// Both labels apply only to the pull-up mode.
		list.setPullLabel(
				context.getString(R.string.pull_to_more_pull_label),
				PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		list.setReleaseLabel(
				context.getString(R.string.pull_to_more_release_label),
				PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

		list.getRefreshableView().setAdapter(adapter);
		// Set on every activity creation, so it replaces any value an earlier setSort stored; the
		// adapter's own sort is left as it was.
		sort = "time";
	}

	/**
	 * Changes the sort the next load uses. When the adapter exists, it also passes the sort on,
	 * resets start to 0 and ends the list's load-more state, but it starts no load itself.
	 */
	public void setSort(String sort) {
		this.sort = sort;
		if (adapter != null) {
			adapter.setSort(this.sort);
			start = 0;
			list.onLoadMoreComplete();
		}
	}

	/**
	 * The fields are always stored for later loads; the adapter and header views are updated only
	 * once they exist, so an early call only sets fields.
	 */
	public void setOnline(final Online online, boolean uploaded) {
		this.online = online;
		this.uploaded = uploaded;
		if (adapter != null) {
			adapter.setOnline(online, uploaded);
		}
		if (descText != null) {
			title.setText(online.title);
			descText.setText(online.desc);
			// Tapping the description opens an InfoDialogFragment whose arguments hold this online
			// as JSON under "online"; any exception while building or showing it is swallowed.
			descText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Bundle b = new Bundle();
						b.putString("online", online.jsonString());
						InfoDialogFragment f = (InfoDialogFragment) SherlockDialogFragment
								.instantiate(context,
										InfoDialogFragment.class.getName(), b);
						f.show(getSherlockActivity().getSupportFragmentManager(),
								"info" + PhotoListFragment.class.getName());
					} catch (Exception e) {

					}
				}
			});
		}
	}

	/**
	 * True when the adapter holds no rows; the adapter exists only after onActivityCreated.
	 */
	public boolean needRefresh() {
		return adapter.getCount() == 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		list = (PullToRefreshListView) inflater.inflate(R.layout.list_refresh,
				container, false);
		list.setOnRefreshListener(this);
		list.setShowIndicator(false);

		list.setOnAutoLoadMoreListener(this);

		ListView l = list.getRefreshableView();
		l.setDividerHeight(0);
		l.setItemsCanFocus(true);

		// header
		View header = inflater.inflate(R.layout.header_desc, null, false);
		// The header is added here, before onActivityCreated sets the adapter, an order ListView
		// required on older platform versions.
		l.addHeaderView(header);
		descText = (TextView) header.findViewById(R.id.desc);
		title = (TextView) header.findViewById(R.id.title);
		return list;
	}

	public void onRestore() {
		NLog.d(TAG, "onRestore sort " + sort);
		// Restores only when nothing is loaded yet (start 0, no rows), an online is set and it is
		// not the uploaded list; the key matches the one doInBackground writes.
		if (start == 0 && adapter.getCount() == 0 && online != null && !uploaded) {
			JSONObject j = FileCache.get(context,
					String.format("photolist:%s:%s", sort, online.id));
			if (j != null) {
				try {
					PhotoList r = new PhotoList(j);
					NLog.d(TAG, "onRestore " + r);
					adapter.append(r);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		NLog.d(TAG, "onRefresh()");
		// The progress indicator switched on below is switched off in onPostExecute, whatever the
		// result.
		start = 0;
		load();
		act.setSupportProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onLoadMore() {
		NLog.d(TAG, "onMore()");
		list.setLoadMore();
		// E.g. with one full page of 32 photos shown, the next request starts at 32.
		start = adapter.getPhotoCount();
		load();
	}

	private void load() {
		NLog.d(TAG, "load");
		if (task != null) {
			// A task cancelled this way does not run onPostExecute, so only the newest task's page
			// reaches the adapter.
			task.cancel(true);
		}
		// The sort is captured here for the request and its cache key.
		task = new OnlineTask(sort);
		task.execute();
	}

	public class OnlineTask extends AsyncTask<Void, Void, Integer> {
		private String sortCate;
		private PhotoList ret;
		/**
		 * Whether the server reports further pages; preset to true in onPreExecute, so a failed
		 * load leaves load-more possible.
		 */
		private boolean more;

		public OnlineTask(String cate) {
			sortCate = cate;
		}

		@Override
		protected void onPreExecute() {
			NLog.d(TAG, "onPreExecute");
			ret = null;
			more = true;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// start, uploaded, online and the adapter's list are read here on the background
			// thread, while the UI thread writes them.
			NLog.d(TAG, "doInBackground start=" + start);
			try {
				if (uploaded) {
					ret = oapi.minePhotos(online.id, start, PAGE_COUNT, "desc",
							sortCate, true);
				} else {
					ret = oapi.photos(online.id, start, PAGE_COUNT, "desc",
							sortCate, true);
				}
				NLog.d(TAG, "ret " + ret.toString());
				if (ret != null) {

					NLog.d(TAG, "before " + adapter.getCount());
					NLog.d(TAG, "res empty " + ret.isEmpty() + " more "
							+ ret.hasMore());

					more = ret.hasMore();

					if (!uploaded) {
						// cache
						PhotoList temp = null;
						// The first page is cached as is. Later pages are merged into a copy of the
						// list the adapter holds, so the cache holds every page loaded so far and
						// the shown list changes only in onPostExecute.
						if (start == 0) {
							temp = ret;
						} else {
							PhotoList now = (PhotoList) adapter.getList();
							if (now != null && now.items != null) {
								temp = new PhotoList(new JSONObject(now.data.toString()));
							}
							// E.g. with 32 photos shown and a second page of 32, the cached list
							// holds 64 photos.
							temp.append(ret);
						}
						if (temp != null && temp.data != null) {
							NLog.d(TAG, "set sort " + sortCate + " save "
									+ temp.toString());
							// Same key format as onRestore, so a later restore under this sort
							// shows every page loaded so far.
							FileCache.set(
									context,
									String.format("photolist:%s:%s", sortCate,
											online.id), temp.data, JSON_EXPIRE);
						}
					}
					// 0 reports success; every caught exception falls through to -1.
					return 0;
				}
			} catch (ApiError e) {
				e.printStackTrace();
				NLog.d(TAG, e.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Hidden on every result, including failure.
			act.setSupportProgressBarIndeterminateVisibility(false);
			if (adapter != null && list != null) {
				// Only a successful refresh replaces the list, so a failed one keeps what was shown.
				if (start == 0) {
					NLog.d(TAG, "onRefreshComplete");
					list.onRefreshComplete();
					if (result == 0) {
						adapter.clear();
					}
				}

				// Appended for both a refresh and a load-more, after the refresh clear above.
				if (result == 0 && ret != null) {
					adapter.append(ret);
				}

				NLog.d(TAG, "after " + adapter.getCount());
				adapter.notifyDataSetChanged();

				// The no-more label wins; otherwise only a load-more (start above 0) is closed
				// here, since a refresh was closed above.
				if (!more) {
					NLog.d(TAG, "no more");
					list.onNoLoadMore(context.getString(R.string.no_more));
				} else if (start > 0) {
					list.onLoadMoreComplete();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		NLog.d(TAG, "onDestroyView unbind");
		if (adapter != null) {
			// Only the adapter's bindings are released; the adapter object itself is kept and
			// reused if the view is rebuilt.
			adapter.unbind();
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (task != null) {
			// Cancelling here keeps onPostExecute from touching the list and activity after the
			// fragment leaves its activity.
			task.cancel(true);
		}
	}

}
