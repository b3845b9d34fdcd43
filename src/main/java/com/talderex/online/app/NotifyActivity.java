/*
 * Shows the user's notifications in a pull-to-refresh list and lets a tap open the photo each one
 * points at. Rows come from the local database: onCreate loads them into the ns array, which the
 * adapter and the click handler both read. A pull, or a resume of an activity launched with the
 * from_notify extra, starts a NotificationTask. The task fetches on a background thread, saves to
 * the database and marks the items read, then reloads ns from the database on the UI thread.
 * onDestroy cancels any running task before closing the database.
 */
package com.talderex.online.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talderex.amonsul.MobileStat;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.scope.NotificationApi;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.Notification;
import com.talderex.old.model.NotificationList;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.db.OnlineDB;
import com.talderex.online.service.SyncService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import priberix.old.log.NLog;
import priberix.old.util.ImageViewUnbinder;
import priberix.old.util.TimeStr;

public class NotifyActivity extends SherlockActivity implements
        PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {
    private final static String TAG = "Notify";
    private PullToRefreshListView list;
    private OnlineDB db;
    /**
     * Rows on screen, read by ListAdapter and onItemClick; it is replaced only on the UI thread,
     * in onCreate and onPostExecute, just before notifyDataSetChanged.
     */
    private Notification[] ns;
    private ListAdapter adapter;
    private OnlineApi oapi;
    private ImageViewUnbinder unbinder;
    /**
     * Latest fetch, null until the first refresh; kept so a new refresh cancels the old one and
     * onResume and onDestroy can check or cancel it.
     */
    private NotificationTask task;
    private NotificationApi napi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; it enables the title-bar spinner that the task switches
        // on and off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.act_notify);
        
        // Every icon view the adapter inflates is registered here, so onDestroy can release them
        // all at once.
        unbinder = new ImageViewUnbinder();
        db = new OnlineDB(getApplicationContext());
        napi = new NotificationApi(AmazonApp.getApi(this));
        oapi = new OnlineApi(AmazonApp.getApi(this));

        list = (PullToRefreshListView) findViewById(R.id.list);
        list.setOnRefreshListener(this);
        list.setShowIndicator(false);
        list.setOnItemClickListener(this);

        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        TextView et = (TextView)emptyView.findViewById(R.id.empty);
        et.setText(R.string.no_notify);
        // The list shows this view, with the no-notifications text, whenever the adapter reports
        // zero rows.
        list.setEmptyView(emptyView);

        // The list first shows what was saved by the last fetch, before any network call.
        ns = db.getNotifications();

        adapter = new ListAdapter();
        (list.getRefreshableView()).setAdapter(adapter);
        task = null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);        
    }

    @Override
    public void onRefresh(PullToRefreshBase view) {
        // Called both by the pull gesture and by onResume with a null view. Cancelling means only
        // the newest task reaches onPostExecute.
        if (task != null) {
            task.cancel(true);
        }
        task = new NotificationTask();
        task.execute();

    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobileStat.onPause(this);
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // A running fetch must not save to or reload from the database closed here: cancelled,
        // it skips the save and ends in onCancelled instead of onPostExecute.
        if (task != null) {
            task.cancel(true);
        }
        db.close();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobileStat.onResume(this);        
        
        // Clears the status-bar notification posted by SyncService, since the user is now looking
        // at the list.
        SyncService.cancelNotify(this);
        
        Intent it = getIntent();
        // After a pause the spinner is reset to match whether a fetch is still running.
        setSupportProgressBarIndeterminateVisibility(task != null && task.getStatus() == AsyncTask.Status.RUNNING);
        // getIntent keeps returning the launching intent, so an activity opened from the
        // notification refreshes on every resume, not just the first.
        if (it.getBooleanExtra("from_notify", false)) {
            onRefresh(null);            
        }
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
        }
        
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            // list positions are shifted by one because of the pull-to-refresh header
            Notification n = ns[position - 1];
        
            // container_id is passed as the online and target_id as the photo, with the comments
            // shown. An out-of-range index throws inside the try and is only printed, so such a
            // tap does nothing.
            Intent it = new Intent(this, SinglePhotoActivity.class);
            it.putExtra("online_id", n.container_id);
            it.putExtra("photo_id", n.target_id);
            it.putExtra("show_comments", true);

            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows ns, so ns must be reassigned before notifyDataSetChanged is
            // called.
            return ns.length;
        }

        @Override
        public Object getItem(int position) {
            Notification n = null;
            try {
                // A position outside ns yields null instead of throwing; refreshView then leaves
                // the row untouched.
                n = ns[position];
            } catch (Exception e) {}
            
            return n;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick relies on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled. A view is inflated only when none is offered, its children are
            // cached in a ViewHolder tag, and its icon is registered with the unbinder once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater()
                        .inflate(R.layout.item_notify, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
                unbinder.register(holder.icon);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            refreshView(position, holder);

            return convertView;
        }

        private void refreshView(int position, ViewHolder holder) {
            Notification n = (Notification) getItem(position);

            if (n != null) {
                // With no icon URL, a recycled row keeps whatever image it last showed.
                if (n.target_icon != null) {
                        ImageLoader.getInstance().displayImage(n.target_icon, holder.icon);
                }
                
                holder.time.setText(TimeStr.getFullTime(n.time));
                // A cate of "notification" selects the comment template; any other value selects
                // the reply template. Both are filled with container_title.
                if (n.cate.equals("notification")) {
                    holder.title.setText(getString(R.string.comment_notify_tmpl, n.container_title));
                } else {
                    holder.title.setText(getString(R.string.reply_notify_tmpl, n.container_title));
                }
            }
        }
    }
    
    static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView time;
    }

    public class NotificationTask extends
            AsyncTask<Void, Void, Integer> {
        /**
         * Fetched list, written in doInBackground and cleared in onPreExecute so each run starts
         * empty.
         */
        private NotificationList ret;

        @Override
        protected void onPreExecute() {
            NLog.d(TAG, "onPreExecute");
            ret = null;
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            NLog.d(TAG, "doInBackground");
            try {
                ret = oapi.notifications();
                // Notifications are saved before they are marked read. If marking read throws,
                // they stay saved but the result is -1. A null response, a cancelled task or any
                // exception also gives -1.
                if (ret != null && !isCancelled()) {
                    db.saveNotifications(ret);
                    napi.readNotifications(ret);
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
            // Runs on the UI thread whatever the result. On failure the reload simply shows what
            // was saved before, and the pull animation ends either way.
            setSupportProgressBarIndeterminateVisibility(false);

            if (list == null || adapter == null) {
                return ;
            }

            ns = db.getNotifications();
            adapter.notifyDataSetChanged();
            list.onRefreshComplete();
        }

    }
}
