/*
 * Shows the comments on one photo, whose id comes from the launching intent's "photo_id" extra,
 * and lets a logged-in user add a new one. onResume reads the id and, while the list is still
 * empty, starts a CommentTask that loads up to 100 comments into the shared adapter; pulling the
 * list down reruns it. Posting goes through doPost, which starts a PostTask that sends the text in
 * the input box and appends the returned comment. Each start cancels the previous task of the same
 * kind held in its field. Touching or typing into the box while logged out opens the login dialog
 * instead.
 */
package com.talderex.online.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talderex.amonsul.MobileStat;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.scope.OnlineApi;
import com.talderex.old.api.scope.PhotoApi;
import com.talderex.old.model.Comment;
import com.talderex.old.model.CommentList;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.adapter.CommentListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import priberix.old.log.NLog;

/**
 * Registered in onCreate as the refresh listener of its own pull-to-refresh list.
 */
public class CommentActivity extends SherlockFragmentActivity implements PullToRefreshBase.OnRefreshListener {

    private static final String TAG = "Comment";

    private PhotoApi papi;
    private OnlineApi oapi;

    private PullToRefreshListView list;

    /**
     * Used only to hide the keyboard before a post is sent.
     */
    private InputMethodManager imm;

    private CommentListAdapter adapter;

    private EditText comment;
    private ImageView post;

    /**
     * The post in flight, or null; cleared when a post finishes so doPost has nothing to cancel.
     */
    private PostTask postTask;

    private ProgressDialog dialog;

    /**
     * Set in onResume, not onCreate, so both tasks rely on onResume having run first.
     */
    private String photoId;
    
    private View emptyView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment);

        papi = new PhotoApi(AmazonApp.getApi(this));
        oapi = new OnlineApi(AmazonApp.getApi(this));

        list = (PullToRefreshListView) findViewById(R.id.list);
        list.setOnRefreshListener(this);
        list.setShowIndicator(false);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        adapter = new CommentListAdapter(this);

        list.getRefreshableView().setAdapter(adapter);

        comment = (EditText) findViewById(R.id.comment);
        // A touch-down while logged out opens login and consumes the event, so the box does not
        // react to it; for a logged-in user the listener returns false and the touch behaves
        // normally.
        comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN && !AmazonApp.isLogin(CommentActivity.this)) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });
        comment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back always passes through so the activity can still close. For a logged-out
                // user every other key opens login and is swallowed. Enter posts. Both act on the
                // key-down only, so one press (a down and an up) acts once.
                boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return false;
                } else if (!AmazonApp.isLogin(CommentActivity.this)) {
                    if (down) {
                        login();
                    }
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (down) {
                        doPost();
                    }
                    return true;
                }

                return false;

            };
        });

        post = (ImageView) findViewById(R.id.post);

        // One non-cancelable spinner reused for every post; PostTask shows it before sending and
        // dismisses it when the result arrives.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.commenting));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPost();
            }

        });

        postTask = null;
    }

    private CommentTask task;

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        onRefresh();
    }
    
    /**
     * A task cancelled through AsyncTask never reaches onPostExecute, so only the newest load
     * writes to the adapter and ends the refresh indicator.
     */
    public void onRefresh() {
        if (task != null) {
            task.cancel(true);
        }

        task = new CommentTask();
        task.execute();
    }

    public class CommentTask extends AsyncTask<Void, Void, Integer> {

        private CommentList ret;

        @Override
        protected void onPreExecute() {
            NLog.d(TAG, "onPreExecute");
            ret = null;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            NLog.d(TAG, "doInBackground");
            try {
                // Asks for the first page, offset 0 and at most 100 comments; any exception or a
                // null reply returns -1 and leaves ret null.
                ret = papi.comments(photoId, 0, 100);
                if (ret != null) {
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
            // Skips all UI work when the list or adapter is not set up.
            if (list == null || adapter == null) {
                return;
            }
            // The adapter contents are replaced only on success, so a failed reload keeps the
            // comments already shown.
            if (ret != null) {
                adapter.clear();
                adapter.append(ret);
            }
            // With no comments, the list gets an empty view holding the no-comments text, inflated
            // anew on each empty result.
            if (adapter.getCount() > 0) {
                list.getRefreshableView().setAdapter(adapter);
            } else {
                emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);                
                TextView emptyText = (TextView) emptyView.findViewById(R.id.empty);
                emptyText.setText(R.string.no_comments);
                list.setEmptyView(emptyView);
            }

            adapter.notifyDataSetChanged();
            // Ends the indicator started by setRefreshing in onResume or by the pull gesture, on
            // success and failure alike.
            list.onRefreshComplete();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobileStat.onPause(this);
    }

    private void login() {
        LoginDialogFragment loginDialog = (LoginDialogFragment) SherlockDialogFragment.instantiate(this,
                LoginDialogFragment.class.getName(), new Bundle());
        loginDialog.show(getSupportFragmentManager(), "login");
    }
    
    /**
     * Cancels a pending load so its result is dropped, and unbinds the adapter before the activity
     * goes away.
     */
    @Override
    public void onDestroy() {
  	   	if (task != null) {
  	   		task.cancel(true);
  	   	}
  	   	if (adapter != null) {
  	   		adapter.unbind();
  	   	}
  	   	super.onDestroy();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    public class PostTask extends AsyncTask<Void, Void, Comment> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the network call: the keyboard is hidden and the
            // blocking dialog shown.
            imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
            dialog.show();
        }

        @Override
        protected Comment doInBackground(Void... params) {
            try {
                // Sends the box's current text; a null reply and every caught exception both end
                // as a null result.
                Comment ret = papi.comment(photoId, comment.getText().toString());
                if (ret != null) {
                    return ret;
                }

            } catch (ApiError e) {
                e.printStackTrace();
                NLog.d(TAG, e.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Comment result) {
        	dialog.dismiss();
            // The comment event goes to both analytics trackers for every attempt, failed or not,
            // because it runs before the result check.
            MobclickAgent.onEvent(CommentActivity.this, "comment");
            MobileStat.onEvent(CommentActivity.this, "comment");

            if (result != null) {
                adapter.appendItem(result);
                adapter.notifyDataSetChanged();
                // Selecting the position equal to the item count moves the list to its end so the
                // new comment is in view.
                list.getRefreshableView().setSelection(adapter.getCount());

                // The box is cleared only on success; after a failure the text stays for another
                // try.
                comment.setText("");
            } else {
                AmazonApp.showToast(CommentActivity.this, R.string.error_comment);
            }

            postTask = null;
        }

    }

    /**
     * For example, an empty box shows the input_comment toast and sends nothing, while any text
     * starts a new PostTask and cancels one still pending.
     */
    private void doPost() {
        String commentText = comment.getText().toString();
        if (commentText == null || commentText.length() == 0) {
            AmazonApp.showToast(this, R.string.input_comment);
        } else {
            if (postTask != null) {
                postTask.cancel(true);
            }

            postTask = new PostTask();
            postTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobileStat.onResume(this);

        Intent intent = getIntent();
        
        try {
            photoId = intent.getStringExtra("photo_id");
            // Loads only while the adapter is empty, so returning to an activity that already
            // lists comments does not reload; the indicator is set before the task so it shows
            // during the first load.
            if (adapter.getCount() == 0) {
                list.setRefreshing(true);
                onRefresh();
            }
        } catch (Exception e) {
            
        }
    }

}
