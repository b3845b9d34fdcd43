/*
 * Shows one category of online items (day, week or the user's joined list) in a pull-to-refresh
 * list, paged PAGE_COUNT at a time. A pull refresh resets start to 0, and auto load-more sets it
 * to the current item count. Both go through load, which cancels any running OnlineTask before
 * starting a new one. The task fetches the page on a background thread and caches a first page to
 * a file. On the UI thread it then appends the results to the adapter and ends the list's refresh
 * or load-more state. onRestore fills an empty list from that file cache.
 */
package com.talderex.online.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talderex.old.api.ApiError;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.Online;
import com.talderex.old.model.OnlineList;
import com.talderex.old.model.Session;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.adapter.OnlineListAdapter;
import com.talderex.online.app.OnlineActivity;
import com.talderex.online.control.Refreshable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.SocketTimeoutException;

import priberix.old.io.FileCache;
import priberix.old.log.NLog;

import org.json.JSONObject;

public class OnlineListFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnAutoLoadMoreListener {
	private static final String TAG = "OLF";

	public static final int PAGE_COUNT = 10;

	public static final int CATE_DAY = 0;
	public static final int CATE_WEEK = 1;
	public static final int CATE_MINE = 2;
	/**
	 * 86400 * 30 = 2,592,000, the number of seconds in 30 days, passed as the expiry for the
	 * cached first page.
	 */
	private static final long JSON_EXPIRE = 86400 * 30;

	private OnlineListAdapter adapter;
	private PullToRefreshListView list;
	private Context context;
	private int cate = CATE_DAY;
	private OnlineApi oapi;
	private OnlineTask task;
	/**
	 * Offset of the page being loaded: 0 for a refresh, the adapter's item count for a load-more.
	 * OnlineTask reads this field directly, both in the background and in onPostExecute.
	 */
	private int start;
	private Refreshable callback = null;

	public OnlineListFragment() {
		super();
	}

	public OnlineListFragment(int category, Refreshable refresh) {
		super();
		cate = category;
		callback = refresh;
		// Kept in the arguments, so a fragment the system recreates through the empty constructor
		// gets its category back in onActivityCreated.
		Bundle args = new Bundle();
		args.putInt("cate", category);
		setArguments(args);
	}

	/**
	 * Returns false before onActivityCreated has created the adapter, and true only when the
	 * adapter holds no items.
	 */
	public boolean needRefresh() {
		return adapter == null ? false : adapter.getCount() == 0;
	}

	public OnlineListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		list = (PullToRefreshListView) inflater.inflate(
				R.layout.list_refresh, container, false);
		list.setOnRefreshListener(this);
		list.setShowIndicator(false);
		list.setOnAutoLoadMoreListener(this);

		ListView l = list.getRefreshableView();
		l.setItemsCanFocus(true);
		l.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		task = null;
		start = 0;
		context = getActivity();
		if (getArguments() != null) {
			cate = getArguments().getInt("cate", CATE_DAY);
		}
		// A recreated fragment reports its refreshes to the activity that now holds it.
		if (callback == null && context instanceof Refreshable) {
			callback = (Refreshable) context;
		}

		// The API client and adapter are made only once. When only the view is recreated, the
		// existing adapter and its items are set on the new list below.
		if (oapi == null) {
			oapi = new OnlineApi(AmazonApp.getApi(context));
			adapter = new OnlineListAdapter(context, cate);
		}

		// Only the pull-up labels are replaced, with the load-more texts.
		list.setPullLabel(
				context.getString(R.string.pull_to_more_pull_label),
				PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		list.setReleaseLabel(
				context.getString(R.string.pull_to_more_release_label),
				PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

		list.getRefreshableView().setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		NLog.d(TAG, "onDestroyView unbind");
		if (adapter != null)
			adapter.unbind();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (task != null) {
			// A cancelled AsyncTask skips onPostExecute, so a detached fragment gets no callbacks
			// or toasts from it.
			task.cancel(true);
		}
	}

	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		NLog.d(TAG, "Item clicked: " + id + " " + position);
		try {
			// Positions are one ahead of the adapter, so position 1 opens item 0. A click that
			// maps outside the adapter throws, and the exception is ignored.
			Online o = (Online) adapter.getItem(position - 1);
			Intent i = new Intent(context, OnlineActivity.class);
			i.putExtra("online", o.jsonString());
			context.startActivity(i);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		NLog.d(TAG, "onRefresh()");
		start = 0;
		load();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onRestore() {
		// Only an untouched list is filled from the cache, so cached items never mix with items
		// loaded later.
		if (start == 0 && adapter.getCount() == 0) {
			// restore json
			JSONObject data = FileCache.get(context, "onlinelist:" + cate);
			if (data != null) {
				try {
					adapter.append(new OnlineList(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		NLog.d(TAG, "onMore()");
		list.setLoadMore();
		// The next page starts at the current item count. With 20 items shown, start is 20 and the
		// API is asked for 10 items from offset 20.
		start = adapter.getCount();

		load();
	}

	private void load() {
		if (task != null) {
			// Cancelling the old task first keeps two loads from both appending to the adapter.
			task.cancel(true);
		}
		task = new OnlineTask();
		task.execute();
	}

	public class OnlineTask extends AsyncTask<Void, Void, Integer> {
		private OnlineList ret;
		private boolean more;

		@Override
		protected void onPreExecute() {
			NLog.d(TAG, "onPreExecute");
			ret = null;
			more = true;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			NLog.d(TAG, "doInBackground");

			try {
				// An unknown category leaves ret null, and the method falls through to return -1.
				switch (cate) {
				case CATE_DAY:
					NLog.d(TAG, "daylist");
					ret = oapi.dayList(start, PAGE_COUNT, true);
					break;
				case CATE_WEEK:
					NLog.d(TAG, "weeklist");
					ret = oapi.weekList(start, PAGE_COUNT);
					break;
				case CATE_MINE:
					// The joined list is fetched for the signed-in user's id, taken from the
					// session.
					String userId = Long.toString(Session.get(context).userId);
					NLog.d(TAG, "get join list " + userId);
					ret = oapi.joinList(userId, start, PAGE_COUNT, false, true);
					break;
				default:
				}
				NLog.d(TAG, "ret " + ret);
				if (ret != null) {
					NLog.d(TAG, "res empty " + ret.isEmpty() + " more " + ret.hasMore());
					more = ret.hasMore();

					// store in json
					if (start == 0) {
						FileCache.set(context, "onlinelist:" + cate, ret.data,
								JSON_EXPIRE);
					}
					
					return 0;
				}
			} catch (ApiError a) {
				a.printStackTrace();
				NLog.d(TAG, a.toString());
				// The token-expiry codes also broadcast EXPIRED; the task still returns -1.
				if (a.code == ApiError.ACCESS_TOKEN_HAS_EXPIRED
						|| a.code == ApiError.ACCESS_TOKEN_HAS_EXPIRED_SINCE_PASSWORD_CHANGED
						|| a.code == ApiError.INVALID_ACCESS_TOKEN) {
					context.sendBroadcast(new Intent("com.talderex.online.EXPIRED"));
				}
			} catch (SocketTimeoutException e) {
				return -3;
			} catch (IOException i) {
				i.printStackTrace();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a refresh reports completion to the Refreshable callback; a load-more does not.
			if (start == 0) {
				if (callback != null)
					callback.onRefreshComplete();
			}
			// A failed load ends the list's refreshing or load-more state too, so it can be tried
			// again. onSuccess ends them after a successful one.
			if (result != 0 && list != null) {
				if (start == 0)
					list.onRefreshComplete();
				else
					list.onLoadMoreComplete();
			}

			// Result codes: 0 is success, -2 a network error and -3 a timeout. -1 or any other
			// value shows the unknown-error toast.
			switch (result) {
			case 0:
				onSuccess();
				break;
			case -2:
				AmazonApp.showToast(context, R.string.error_net);
				break;
			case -3:
				AmazonApp.showToast(context, R.string.error_net_timeout);
				break;
			default:
				AmazonApp.showToast(context, R.string.error_unknow);
				break;
			}
		}

		public void onSuccess() {
			if (adapter != null && list != null) {
				// A refresh clears the old items only once the new page has arrived, so a failed
				// refresh keeps the previous list.
				if (start == 0) {
					list.onRefreshComplete();
					adapter.clear();
				}

				if (ret != null) {
					adapter.append(ret);
				}

				if (adapter.getCount() > 0 && start == 0) {
					list.getRefreshableView()
							.setAdapter(adapter);
					NLog.d(TAG, "showFooter");
				}

				adapter.notifyDataSetChanged();

				// When there are no more items, load-more ends with the no-more text. Otherwise
				// only a load-more page still needs ending here, because a refresh was already
				// ended above.
				if (!more) {
					NLog.d(TAG, "no more");
					list.onNoLoadMore(
							context.getString(R.string.no_more));
				} else if (start > 0) {
					list.onLoadMoreComplete();
				}
			}
		}
	}
}
