/*
 * Shows the photos of one online event in a full-screen pager. The event JSON and an optional
 * photo list come from the launching intent. The pager is filled from that list, from a cached
 * first page, or from the network through OnlineTask, and it fetches further batches of PAGE_COUNT
 * as the user nears the end. The current position index is shared by the page listener, the
 * share-intent builder and the menu actions. onPause saves index to per-event preferences, later
 * resumes may restore it, and onDestroy removes it. The menu opens event info, login, posting by
 * camera or gallery, or joining through JoinTask.
 */
package com.talderex.online.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.talderex.amonsul.MobileStat;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.model.Online;
import com.talderex.old.model.Photo;
import com.talderex.old.model.PhotoList;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.adapter.PhotoPagerAdapter;
import com.talderex.online.control.OnlineManager;
import com.talderex.online.view.PhotoPagerFragment;
import com.talderex.online.view.PhotoViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import priberix.old.io.FileCache;
import priberix.old.log.NLog;

import org.json.JSONObject;

public class PhotoActivity extends SherlockFragmentActivity {
    /**
     * 60 * 60 * 24 * 7 = 604800, the number of seconds in seven days, passed to FileCache.set as
     * the expiry of the cached first page.
     */
    private static final long JSON_EXPIRE = 60 * 60 * 24 * 7;

    private static final String TAG = "Photo";
    /**
     * Batch size for each photo fetch and also the prefetch threshold: with 32, a new fetch may
     * start once fewer than 16 pages remain ahead of the current one.
     */
    private static final int PAGE_COUNT = 32;
    private static final int MSG_IMAGE_SAVE_SDCARD = 1001;
    private static final int MSG_IMAGE_SCAN_DONE = 1002;

    private PhotoViewPager pager;
    private PhotoPagerAdapter adapter;
    private ShareActionProvider actionProvider;

    private MenuItem joinMenu;
    private Menu submenu;

    private Online online;
    private PhotoList list;
    private OnlineTask task;
    private OnlineManager manager;
    private OnlineApi oapi;

    /**
     * Offset of the next fetch, kept equal to the number of items already in the adapter; 0 means
     * the first page, which replaces the list and is written to the cache.
     */
    private int start;
    /**
     * Zero-based pager position of the photo on screen; the title shows it as index + 1.
     */
    private int index;
    /**
     * Whether the server reported more photos; set to true on each resume and overwritten by every
     * successful fetch.
     */
    private boolean more;
    /**
     * True until the first onResume, so the intent's index is used once and later resumes prefer
     * the saved position.
     */
    private boolean first;
    private boolean isActionBarShow;
    /**
     * When true, the photo list comes only from the intent and the title's total is list.total
     * instead of online.photo_count.
     */
    private boolean uploaded;

    private SharedPreferences pref;
    /**
     * "time" by default or "vote" when sort_by_score is set; it is part of both the cache key and
     * the API request, so each order is cached separately.
     */
    private String sort;

    public PhotoViewPager getPager() {
        return this.pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.act_photo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bg_black));

        pager = (PhotoViewPager)findViewById(R.id.pager);
        adapter = new PhotoPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, which matches showActionBar
        // touching only the current and last fragments.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(listener);

        start = 0;

        manager = AmazonApp.getOnlineManager(getApplicationContext());
        oapi = new OnlineApi(AmazonApp.getApi(getApplicationContext()));

        // A null task means no fetch is running; the page listener checks this so fetches never
        // overlap.
        task = null;
        // A preferences file owned by this activity alone.
        pref = getPreferences(MODE_PRIVATE);

        first = true;
        sort = "time";
        isActionBarShow = true;
        uploaded = false;
        NLog.d("L", "onCreate " + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobileStat.onResume(this);

        Intent intent = getIntent();
        String json = intent.getStringExtra("online");
        try {
            Online o = new Online(new JSONObject(json));
            // The event object is replaced only when the id changes, so resuming the same event
            // keeps the participated flag that JoinTask may have set.
            if (this.online == null || !o.id.equals(this.online.id)) {
                this.online = o;
            }

            // On later resumes the saved value wins only when it is above 0 and differs; a saved 0
            // or a missing key (read as -1) leaves index as it was.
            if (first) {
                index = intent.getIntExtra("index", 0);
                NLog.d(TAG, "get index " + index);
                first = false;
            } else {
                int save = pref.getInt("index_" + online.id, -1);
                NLog.d(TAG, "save read " + save);
                if (save > 0 && save != index) {
                    index = save;
                }
            }

            adapter.set(online);
            uploaded = intent.getBooleanExtra("uploaded", false);
            boolean sortByScore = intent.getBooleanExtra("sort_by_score", false);
            JSONObject data = null;

            if (sortByScore) sort = "vote";

            // With uploaded set, the intent's photo_list is used. Otherwise the cached page under
            // a key like "photolist:time:<id>" is used, and the intent list overrides it when the
            // cache is unavailable. Any parse or read failure just leaves data null.
            if (uploaded) {
                String json1 = intent.getStringExtra("photo_list");
                try { data = new JSONObject(json1); } catch (Exception e) { }
            } else {
                try { data = FileCache.get(getApplicationContext(), String.format("photolist:%s:%s", sort, online.id)); } catch (Exception e) { }
                if (!AmazonApp.isCacheAvail()) {
                    String json1 = intent.getStringExtra("photo_list");
                    try { data = new JSONObject(json1); } catch (Exception e) { }
                }
            }

            // Filling only an empty adapter means returning to the activity does not reset pages
            // already loaded. With data, the pager jumps to index and start becomes the item
            // count; without data, a fetch starts from offset 0.
            if (adapter.getCount() == 0) {
                if (data != null) {
                    this.list = new PhotoList(data);
                    NLog.d(TAG, "list count " + list.items.length());
                    
                    setTitle(getString(R.string.position, index + 1, (uploaded) ? list.total : online.photo_count));
                    
                    adapter.set(this.list);
                    pager.setCurrentItem(index);
                    this.start = adapter.getCount();
                } else {
                    this.start = 0;
                    this.task = new OnlineTask();
                    this.task.execute();
                }
            }
            this.more = true;

            // actionProvider stays null until the options menu has been created.
            if (actionProvider != null) actionProvider.setShareIntent(createShareIntent());

            getSupportActionBar().show();
            isActionBarShow = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        NLog.d(TAG, "onNewIntent");
        // Only logs; since setIntent is not called, onResume keeps reading the extras of the
        // original intent.
        int i = intent.getIntExtra("index", 0);
        NLog.d(TAG, "onNewIntent index=" + index + " new=" + i);
    }

    /**
     * Shows or hides the action bar together with the overlay boxes of the current and last
     * fragments, and records the state for isActionBarShowing.
     */
    public void showActionBar(boolean show) {
        if (show) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
        PhotoPagerFragment p;
        p = (PhotoPagerFragment)adapter.getCurrentFragment();
        if (p != null) p.showBox(show);
        p = (PhotoPagerFragment)adapter.getLastFragment();
        if (p != null) p.showBox(show);
        isActionBarShow = show;
    }

    public boolean isActionBarShowing() {
        return isActionBarShow;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobileStat.onPause(this);

        // Stored under "index_" plus the event id, so a later onResume for the same event can
        // restore the position.
        if (pref != null && online != null) {
            pref.edit().putInt("index_" + online.id, index).commit();
        }
        NLog.d(TAG, "save index " + index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the key here means a saved position lasts only as long as this activity
        // instance, across pause and resume.
        if (pref != null && online != null) {
            pref.edit().remove("index_" + online.id).commit();
        }
        NLog.d(TAG, "clear index");
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.photo, menu);

        MenuItem item = menu.findItem(R.id.post);
        // Kept so the post handler can show or hide the submenu's group each time it opens.
        submenu = item.getSubMenu();

        joinMenu = menu.findItem(R.id.join);

        MenuItem actionItem = menu.findItem(R.id.share);
        actionProvider = (ShareActionProvider)actionItem.getActionProvider();
        actionProvider.setShareHistoryFileName("share_history.xml");
        actionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                NLog.d(TAG, "onShareTargetSelected " + intent.toString());
                // Rebuilds the share intent after every pick so the next share reflects the photo
                // on screen.
                source.setShareIntent(createShareIntent());
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        NLog.d(TAG, "onPrepareOptionsMenu");
        // Refreshed each time the menu is prepared so the attached image matches the current
        // index.
        if (actionProvider != null) actionProvider.setShareIntent(createShareIntent());
        return true;
    }

    private Intent createShareIntent() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri uri = null;

            Photo p = list.item(index);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_photo, online.title, online.alt));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_photo, online.title, online.alt));
            shareIntent.setType("image/*");
            if (p != null) {
                NLog.d("G", "photo " + p.shareJSONString());
                shareIntent.putExtra("douban_share_json", p.shareJSONString());

                // The stream is attached only when the image is already in the loader's disc
                // cache; otherwise the share carries text alone.
                File imageFile = ImageLoader.getInstance().getDiscCache().get(p.image);
                if (imageFile != null) uri = Uri.fromFile(imageFile);
            }
            if (uri != null) {
                NLog.d("G", "uri " + uri.toString());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            return shareIntent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle b;
        int id = item.getItemId();
        NLog.d(TAG, "onOptionsItemSelected " + id);
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.info:
                b = new Bundle();
                b.putString("online", online.jsonString());
                SherlockDialogFragment fragment = (SherlockDialogFragment)SherlockDialogFragment.instantiate(this, InfoDialogFragment.class.getName(), b);
                fragment.show(getSupportFragmentManager(), "info");
                break;
            case R.id.post: 
                // Join is enabled only for a logged-in user not yet joined (by the server flag or
                // the manager). A logged-out user instead gets the group hidden and a login dialog
                // carrying the event and the current index.
                submenu.setGroupVisible(R.id.group, true);
                boolean isJoined = (online.participated || manager.isJoined(online.id));
                boolean isLogin = AmazonApp.isLogin(getApplicationContext());
                joinMenu.setEnabled(isLogin && !isJoined);

                if (!isLogin) {
                    submenu.setGroupVisible(R.id.group, false);
                    b = new Bundle();
                    b.putInt("from", LoginDialogFragment.FROM_PHOTO);
                    b.putString("online", online.jsonString());
                    b.putInt("index", index);
                    LoginDialogFragment f = (LoginDialogFragment)SherlockDialogFragment.instantiate(this, LoginDialogFragment.class.getName(), b);
                    f.show(getSupportFragmentManager(), "login");
                }
                break;
            case R.id.camera: {
                Intent i = new Intent(this, PostActivity.class);
                i.putExtra("cate", "camera");
                i.putExtra("online", online.jsonString());
                startActivity(i);
            }
            break;
            case R.id.gallery: {
                Intent i = new Intent(this, PostActivity.class);
                i.putExtra("cate", "gallery");
                i.putExtra("online", online.jsonString());
                startActivity(i);
            }
            break;
            case R.id.join: 
                // The join request runs off the main thread; its outcome is handled in
                // JoinTask.onPostExecute.
                new JoinTask(oapi).execute();
                break;
        }
        return true;
    }

    /**
     * Calls the join API in the background and marks the event as participated. On success, the
     * main thread records analytics, updates the manager and shows a toast; a failure returns -1
     * and is silent.
     */
    private class JoinTask extends AsyncTask<Void, Void, Integer> {
        private OnlineApi oapi;

        public JoinTask(OnlineApi oapi) {
            this.oapi = oapi;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                this.oapi.join(online.id);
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
                    MobclickAgent.onEvent(PhotoActivity.this, "join");
                    MobileStat.onEvent(PhotoActivity.this, "join");
                    if (manager != null) manager.join(online.id);
                    AmazonApp.showToast(PhotoActivity.this, R.string.joined_msg);
                    break;
            }
        }
    };

    /**
     * Fetches PAGE_COUNT photos starting at the adapter's current count, newest first by the
     * chosen sort. The result is handed to the main thread, which either replaces or extends the
     * list.
     */
    public class OnlineTask extends AsyncTask<Void, Void, Integer> {
        private PhotoList ret;

        @Override
        protected void onPreExecute() {
            ret = null;
            // Resetting start to the adapter count right before fetching makes each request
            // continue after the last loaded photo.
            start = adapter.getCount();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            NLog.d(TAG, "doInBackground start=" + start);
            try {
                ret = oapi.photos(online.id, start, PAGE_COUNT, "desc", sort, false);
                NLog.d(TAG, "ret " + ret.toString());
                if (ret != null) {
                    NLog.d(TAG, "res empty " + ret.isEmpty() + " more " + ret.hasMore());
                    more = ret.hasMore();
                    // Only the first page is cached, because that is what onResume loads into an
                    // empty adapter.
                    if (start == 0) FileCache.set(getApplicationContext(), String.format("photolist:%s:%s", sort, online.id), ret.data, JSON_EXPIRE);
                    return 0;
                }
            } catch (ApiError a) {
                a.printStackTrace();
                NLog.d(TAG, a.toString());
            } catch (IOException i) {
                i.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                // A first page replaces the list and jumps to the saved index. A later page is
                // appended to the existing list, and notifyDataSetChanged lets the pager show the
                // new items.
                if (start == 0 ) {
                    list = new PhotoList(ret.data);
                    adapter.set(list);
                    pager.setCurrentItem(index);
                    start = adapter.getCount();
                } else {
                    list.append(ret);
                }
                adapter.notifyDataSetChanged();
            }
            // Cleared on success and failure alike, so the page listener may start another fetch.
            task = null;
        }
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // index follows every scroll step, so the title and share intent track the page under
            // the user's finger.
            index = position;
            setTitle(getString(R.string.position, index + 1, (uploaded) ? list.total : online.photo_count));
            if (actionProvider != null) actionProvider.setShareIntent(createShareIntent());
            NLog.d(TAG, "now count " + adapter.getCount() + " index " + index);
            // load the next page once fewer than half a page is left
            if (adapter.getCount() >= PAGE_COUNT && more && task == null && adapter.getCount() - index < PAGE_COUNT / 2) {
                // Example: with 32 loaded and index 17, 32 - 17 = 15 < 16, so a fetch starts. A
                // first page shorter than 32 never triggers one, because the count is below
                // PAGE_COUNT.
                task = new OnlineTask();
                task.execute();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Settling on a page sets index again and refreshes the share intent for that photo.
            index = position;
            if (actionProvider != null) actionProvider.setShareIntent(createShareIntent());
        }
    };
}
