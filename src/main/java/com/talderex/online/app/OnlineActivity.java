/*
 * Shows the photos of one online in a PhotoListFragment. The action bar carries a time/vote sort
 * dropdown, a share action and a post menu with camera, gallery and join. The online comes either
 * from a JSON "online" extra parsed in onResume or, for a link, from an OnlineTask that fetches it
 * by id. Each path hands it to the fragment with setOnline, then calls onRefresh and onRestore.
 * The online field is shared by the menu handlers, the share intent and both tasks. A receiver
 * registered in onCreate and removed in onDestroy sets updateRefresh, which the next onResume
 * consumes.
 */
package com.talderex.online.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.talderex.amonsul.MobileStat;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.Online;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.control.OnlineManager;
import com.talderex.online.view.PhotoListFragment;
import com.umeng.analytics.MobclickAgent;

import priberix.old.log.NLog;
import priberix.old.net.AsyncImageLoader2;

import org.json.JSONObject;

public class OnlineActivity extends SherlockFragmentActivity implements
        ActionBar.OnNavigationListener {
    private final static String TAG = "Online";
    
    /**
     * Broadcast action carrying an "online_id" extra; the receiver flags a refresh only when that
     * id matches the online shown here.
     */
    public final static String INTENT_ONLINE_REFRESH = "com.talderex.online.REFRESH";

    private PhotoListFragment list;
    private OnlineManager manager;
    private Menu submenu;
    private MenuItem joinMenu;
    /**
     * Null until the intent JSON is parsed or OnlineTask succeeds; the menu handler and
     * createShareIntent check for null.
     */
    private Online online;
    /**
     * Dropdown position last applied: 0 sorts by time, any other position by vote.
     */
    private int sort;
    /**
     * Set by the receiver, even while the activity is paused, and cleared by the next onResume
     * that finds a JSON extra.
     */
    private boolean updateRefresh;
    private ShareActionProvider actionProvider;
    /**
     * Read from the intent's "uploaded" extra; when true, the title changes and the sort dropdown
     * is replaced by standard navigation.
     */
    private boolean uploaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.act_online);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The fragment goes straight into the window's content view, so a configuration that
        // recreates the activity also creates a new fragment.
        FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
        list = new PhotoListFragment();
        ts.add(android.R.id.content, list);
        ts.commit();

        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ONLINE_REFRESH);
        // Registered for the activity's whole life rather than between resume and pause, so
        // broadcasts that arrive in the background still set updateRefresh.
        registerReceiver(receiver, filter);
        
        updateRefresh = false;
        
        manager = AmazonApp.getOnlineManager(getApplicationContext());
        oapi = new OnlineApi(AmazonApp.getApi(getApplicationContext()));
        
        // Matches the first dropdown entry. If the dropdown reports its initial position 0,
        // onNavigationItemSelected sees no change and does not refresh.
        sort = 0;
        
        ArrayAdapter<CharSequence> arrs = ArrayAdapter.createFromResource(
                getSupportActionBar().getThemedContext(), R.array.sort,
                R.layout.sherlock_spinner_item);
        arrs.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(arrs, this);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
                   
        NLog.d("L", "onCreate " + this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        MobileStat.onResume(this);        
        
        NLog.d(TAG, "onResume sort=" + sort);
        Intent intent = getIntent();
        String json = intent.getStringExtra("online");
        if (json != null) {
            boolean refresh = intent.getBooleanExtra("refresh", false);
            uploaded = intent.getBooleanExtra("uploaded", false);
            
            NLog.d(TAG, "refresh " + refresh  + " uploaded " + uploaded);
            try {
                Online newOnline = new Online(new JSONObject(json));
                NLog.d(TAG, "online " + newOnline.title + " " + refresh);
                // The object already held is kept when the id is unchanged, so in-place updates
                // such as participated set by JoinTask survive a resume with the same JSON.
                if (online == null || !newOnline.id.equals(online.id)) {
                    online = newOnline;
                }
                list.setOnline(online, uploaded);
                // A refresh happens if the intent asks for one, the fragment reports it needs one,
                // or a broadcast matched this online. updateRefresh is cleared so the next resume
                // doesn't refresh again.
                if (refresh || list.needRefresh() || updateRefresh) {
                    NLog.d(TAG, "onRefresh");
                    list.onRefresh(null);
                    updateRefresh = false;
                }
                
                if (actionProvider != null) {
                    actionProvider.setShareIntent(createShareIntent());
                }
                
                NLog.d(TAG, "onRestore");
                list.onRestore();
            } catch (Exception e) {
                //do nothing 
            }
        } else {
            //process entrypoint url
            Uri uri = intent.getData();
            if (uri != null) {
                NLog.d(TAG, "uri " + uri.toString());
                // The id is what remains after the fixed site prefix is removed and every
                // remaining slash is stripped, so a trailing slash does not end up in the id.
                String id = uri.toString().replace("http://www.talderex.com/online/","").replace("/", "");
                NLog.d(TAG, "get online id " + id);
                // Asynchronous: online stays null, and the menu stays inert, until OnlineTask's
                // onPostExecute binds the result.
                new OnlineTask(oapi, id).execute();
            }
        }
        
        // uploaded is only set on the JSON path; on the link path it keeps its previous value,
        // false at first.
        if (uploaded) {
            setTitle(R.string.uploaded_title);
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        } else {
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        }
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
        if (receiver != null) {
            unregisterReceiver(receiver);        	
        }
        NLog.d("L", "onDestroy " + this);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
         
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.online, menu);
        
        MenuItem item = menu.findItem(R.id.post);
        submenu = item.getSubMenu();

        joinMenu = menu.findItem(R.id.join);
        
        item = menu.findItem(R.id.share);        
        // Saves the share history under its own file name, kept apart from any other share menus.
        actionProvider = (ShareActionProvider)item.getActionProvider();
        actionProvider.setShareHistoryFileName("share_history.xml");
        actionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source,
                    Intent intent) {
                NLog.d(TAG, "onShareTargetSelected " + intent.toString());
                // The share intent is rebuilt just before the chosen target starts, so it reflects
                // the online as it is at that moment.
                source.setShareIntent(createShareIntent());
                return false;
            }
        });
        actionProvider.setShareIntent(createShareIntent());

        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        NLog.d(TAG, "onPrepareOptionsMenu");
        // Called each time the menu is about to show, keeping the share intent in step with an
        // online that arrived after onCreateOptionsMenu.
        if (actionProvider != null) {
            actionProvider.setShareIntent(createShareIntent());
        }
        return true;
    }

    /**
     * Returns null while online is null. Otherwise subject and text are the same string built from
     * title and alt, and the cached image file is attached as a stream when AsyncImageLoader2
     * returns a URI for it.
     */
    private Intent createShareIntent() {
        Intent shareIntent = null;
        if (online != null) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(
                    R.string.share_online, online.title, online.alt));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(
                    R.string.share_online, online.title, online.alt));
            shareIntent.setType("image/*");
            shareIntent.putExtra("douban_share_json", online.shareJSONString());
            
            Uri uri = AsyncImageLoader2.getFileUri(getApplication(), online.image);
            if (uri != null) {
                NLog.d("G", "uri " + uri.toString());
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                        uri);
            }            
        }
        
        return shareIntent;
    }

    private OnlineApi oapi;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        NLog.d(TAG, "onOptionsItemSelected " + id);
        // Opened from a link, the online is null until its fetch succeeds: there is nothing to
        // post to or join yet.
        if (online == null && id != android.R.id.home) {
            return true;
        }
        
        switch (id) {
        case android.R.id.home:
            finish();
            break;
        case R.id.post:
            submenu.setGroupVisible(R.id.group, true);
            boolean isJoined = false;
            // Joined counts as true if either the server flag on the online or the manager's local
            // record says so.
            if (online.participated
                || manager.isJoined(online.id)) {
                isJoined = true;
            }
            
            boolean isLogin = AmazonApp.isLogin(getApplication());
            // Join is enabled only for a logged-in user who has not joined yet.
            joinMenu.setEnabled(isLogin && (!isJoined));
            
            // Not logged in, the post group is hidden and a login dialog opens, given FROM_ONLINE
            // and this online's JSON so the login flow knows where it came from.
            if (! isLogin) {
                submenu.setGroupVisible(R.id.group, false);
                Bundle bundle = new Bundle();
                bundle.putInt("from", LoginDialogFragment.FROM_ONLINE);
                bundle.putString("online", online.jsonString());
                LoginDialogFragment login = (LoginDialogFragment)SherlockDialogFragment
                        .instantiate(this, LoginDialogFragment.class.getName(),
                        bundle);
                login.show(getSupportFragmentManager(), "login");
            }
            
            break;
        case R.id.camera: {
            // Camera and gallery differ only in the "cate" extra passed to PostActivity.
            Intent it = new Intent(this, PostActivity.class);
            it.putExtra("cate", "camera");
            it.putExtra("online", online.jsonString());
            startActivity(it);
            break;
        }
        case R.id.gallery: {
            Intent it = new Intent(this, PostActivity.class);
            it.putExtra("cate", "gallery");
            it.putExtra("online", online.jsonString());
            startActivity(it);
            break;
        }
        case R.id.join:
            new JoinTask(oapi).execute();
            break;
        default:
        }
        
        return true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Joins the current online on a background thread. On success it logs the join event, records
     * it in the manager and shows a toast. Any exception gives -1, and a failure shows nothing.
     */
    private class JoinTask extends AsyncTask<Void, Void, Integer> {
        private OnlineApi oapi;

        public JoinTask(OnlineApi oapi) {
            this.oapi = oapi;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                oapi.join(online.id);
                // participated changes only after join returns without an exception, so the post
                // menu then treats the online as joined.
                online.participated = true;
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
            case 0:
                MobclickAgent.onEvent(OnlineActivity.this, "join");
                MobileStat.onEvent(OnlineActivity.this, "join");
                    
                if (manager != null) {
                    manager.join(online.id);
                }
                AmazonApp.showToast(OnlineActivity.this, R.string.joined_msg);
                break;
            default:
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        NLog.d(TAG, "onNavigationItemSelected " + itemPosition);
        
        // Reselecting the current position does nothing. Any change refreshes the fragment with
        // the new sort and then records the position.
        if (list != null && sort != itemPosition) {
            list.setSort(itemPosition == 0 ? "time" : "vote");            
            list.onRefresh(null);
            sort = itemPosition;
        }
        return true;
    }
    
    /**
     * Fetches an online by the id taken from a link and, on success, binds it the same way the
     * JSON path in onResume does.
     */
    private class OnlineTask
    extends AsyncTask<Void, Void, Integer> {

        private OnlineApi oapi;
        private String id;
        private Online ret;

        public OnlineTask(OnlineApi oapi, String id) {
            this.oapi = oapi;
            this.id = id;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                ret = oapi.get(id);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Checks ret rather than result; a failed fetch leaves ret null, so nothing is bound.
            if (ret != null) {
                online = ret;
                list.setOnline(online, uploaded);
                list.onRefresh(null);            
                if (actionProvider != null) {
                    actionProvider.setShareIntent(createShareIntent());
                }
                list.onRestore();
            }
        }
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NLog.d(TAG, "onReceive");
            // Once updateRefresh is true, later broadcasts are ignored until onResume clears it.
            // While false, a broadcast for another online or with no id leaves it false.
            if (intent.getAction().equals(INTENT_ONLINE_REFRESH)
                    && !updateRefresh) {
                String id = intent.getStringExtra("online_id");
                NLog.d(TAG, "INTENT_ONLINE_REFRESH online id = " + id);
                updateRefresh
                    =  id != null && online != null && online.id.equals(id);
            }
        }
    };

}
