/*
 * Hosts three list fragments in one container and switches between them from the action bar's list
 * navigation spinner. selected names the tab on screen. onPause saves it in the "now_cate"
 * preference, and onPostResume reads it back and switches to that tab. Tab 2 can only be shown
 * while logged in: picking it without a session opens the login dialog, and the dialog's listener
 * finishes or undoes the switch. A broadcast receiver registered in onCreate updates the notify
 * menu item and handles an expired session. onRefresh shows the progress spinner and
 * onRefreshComplete hides it.
 */
package com.talderex.online.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talderex.amonsul.MobileStat;
import com.talderex.old.model.Session;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.adapter.JListAdapter;
import com.talderex.online.control.Refreshable;
import com.talderex.online.db.OnlineDB;
import com.talderex.online.service.SyncService;
import com.talderex.online.view.OnlineListFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import priberix.old.io.FileCache;
import priberix.old.log.NLog;
import priberix.old.util.NetworkAccess;

public class Home extends SherlockFragmentActivity implements ActionBar.OnNavigationListener, Refreshable {
	private static final String TAG = "Home";
	
	/**
	 * Actions handled by receiver. They are added to its filter in onCreate, and the receiver is
	 * unregistered in onDestroy.
	 */
	public static final String INTENT_ONLINE_NOTIFY = "com.talderex.online.NOTIFY";
	public static final String INTENT_ONLINE_NOTIFY_READ = "com.talderex.online.NOTIFY_READ";
	public static final String INTENT_EXPIRED = "com.talderex.online.EXPIRED";
	
	/**
	 * Both items stay null until onCreateOptionsMenu runs, so every use below checks for null
	 * first.
	 */
	private MenuItem notifyButton;
	private MenuItem logoutButton;

	/**
	 * Index equals the navigation position. Index 2 is the tab that needs a login.
	 */
	private OnlineListFragment[] lists;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NLog.d(TAG, "onReceive");
			String action = intent.getAction();
			// A new notification sets the "new" icon and shows the item whatever tab is selected.
			if (action.equals(INTENT_ONLINE_NOTIFY)) {
				if (notifyButton != null) {
					notifyButton.setIcon(R.drawable.ic_menu_notice_new);
					notifyButton.setVisible(true);
				}
			}
			else if (action.equals(INTENT_ONLINE_NOTIFY_READ)) {
				if (notifyButton != null) {
					notifyButton.setIcon(R.drawable.ic_menu_notice);
					if (selected != 2) {
						notifyButton.setVisible(false);
					}
				}
			}
			else if (action.equals(INTENT_EXPIRED)) {
				Session.clear(Home.this);
				switchTab(0, true);
				login();
				AmazonApp.showToast(Home.this, R.string.login_expired);
			}
		}
	};
	
	/**
	 * Starts at 0 by field default, so before the first switch tab 0 counts as selected.
	 */
	private int selected;
	private SharedPreferences pref;

	/**
	 * True until the first navigation callback. That callback passes it as checkRefresh, so the
	 * first switch hides and shows fragments even though position 0 equals the default selected.
	 */
	private boolean first;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Umeng agents set up error reporting and an update check before the UI is built.
		MobclickAgent.onError(this);
		UmengUpdateAgent.update(this);
		
		// A window feature must be requested before setContentView, or the request fails.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.act_home);
		
        // Activity-private preferences. They hold only the "now_cate" tab index.
        pref = getPreferences(Context.MODE_PRIVATE);
		
        // Fresh fragments are made on every create. The loop below swaps in any restored with the
        // tag "list" plus the index.
        lists = new OnlineListFragment[3];
        lists[0] = new OnlineListFragment(0,Home.this);
        lists[1] = new OnlineListFragment(1,Home.this);
        lists[2] = new OnlineListFragment(2,Home.this);
        
		// This themed context styles the spinner items and is reused below to read the session.
		Context context = getSupportActionBar().getThemedContext();
		ArrayAdapter<CharSequence> arrs = ArrayAdapter.createFromResource(context, R.array.tabs, R.layout.sherlock_spinner_item);
		arrs.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		// List navigation sends each spinner pick to onNavigationItemSelected as a position 0 to
		// 2.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(arrs, this);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// The spinner stays hidden until onRefresh turns it on.
		setSupportProgressBarIndeterminateVisibility(false);

		// All three fragments are added once into the same container. From then on switchTab only
		// hides and shows them and never re-adds them. A Home that the system recreates takes back
		// the three restored with it instead of adding three more.
		FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < lists.length; i++) {
			OnlineListFragment restored = (OnlineListFragment) getSupportFragmentManager().findFragmentByTag("list" + i);
			if (restored != null) {
				lists[i] = restored;
			} else {
				ts.add(android.R.id.content, lists[i], "list" + i);
			}
		}
		// This commit runs even when every fragment was restored and nothing was added.
		ts.commit();
		
		first = true;
		
		// The sync alarm is registered and the sync service started on every create of this
		// activity.
		SyncService.registerAlarm(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_ONLINE_NOTIFY);
		filter.addAction(INTENT_ONLINE_NOTIFY_READ);
		filter.addAction(INTENT_EXPIRED);
		registerReceiver(receiver, filter);
		
		NLog.d("L","onCreate "+this);
		startService(new Intent(this,SyncService.class));
		
		// The stats binding is made only for an existing session. Login binds it later through the
		// login dialog.
		Session session = Session.get(context);
		if (session != null) {
			MobileStat.onBind(this, String.valueOf(session.userId), session.accessToken);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		MobileStat.onResume(this);
		
		// A missing cache only produces a warning toast, and the screen keeps running.
		if (!AmazonApp.isCacheAvail()) {
			AmazonApp.showToast(Home.this, R.string.error_sdcard);
		}
	}
	
	@Override
	public void onPostResume() {
		super.onPostResume();
		NLog.d(TAG, "onPostResume");
		
		// Defaults to 0 when nothing was saved. The switch is not forced, so it hides and shows
		// fragments only if sel differs from selected, though the spinner is synced and onRestore
		// runs either way.
		int sel = pref.getInt("now_cate",0);
		NLog.d(TAG, "read pref now_cate "+sel);
		
		switchTab(sel,false);
		
		// Lack of network only shows a toast; loading is left to the fragments.
		if (!NetworkAccess.isNetworkAvailable(this)) {
			AmazonApp.showToast(Home.this, R.string.error_nonet);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		MobileStat.onPause(this);
		
		NLog.d(TAG, "pause save now_cate "+selected);
		// commit writes synchronously, so the index is stored before a later onPostResume reads it
		// back.
		pref.edit().putInt("now_cate",selected).commit();
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		NLog.d(TAG, "onSaveInstanceState");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.refresh, menu);
		// Only the items are captured here. Their visibility is set by onNavigationItemSelected
		// and by the receiver.
		logoutButton = menu.findItem(R.id.logout);
		notifyButton = menu.findItem(R.id.notify);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		NLog.d(TAG, "onOptionsItemSelected "+id);
		switch (id) {
			// The home button opens the About dialog rather than navigating.
			case android.R.id.home:
				SherlockDialogFragment infoDialog = (SherlockDialogFragment) SherlockDialogFragment.instantiate(this, AboutDialogFragment.class.getName());
				infoDialog.show(getSupportFragmentManager(), "about");
				break;
			case R.id.refresh:
				onRefresh();
				break;
			// Logging out needs confirmation. Cancel and back only dismiss the dialog.
			case R.id.logout:
				AlertDialog dlg = new AlertDialog.Builder(this).setMessage(R.string.logout_msg)
						.setPositiveButton(R.string.logout,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The session is cleared before switching to tab 0, and the tab-2
								// adapter and the "onlinelist:2" cache are emptied, so no
								// logged-in data shows or reloads after logout.
								Session.clear(Home.this);
								dialog.dismiss();
								switchTab(0, true);
								JListAdapter adapter = lists[2].getAdapter();
								if (adapter != null) {
									adapter.clear();
								}
								FileCache.delete(getApplicationContext(), "onlinelist:2");
								MobclickAgent.onEvent(Home.this, "logout");
								MobileStat.onEvent(Home.this, "logout");
								MobileStat.unBind(Home.this);
								AmazonApp.showToast(Home.this, R.string.logout_done);
								OnlineDB.clearNotifications(Home.this);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).create();
				dlg.show();
				break;
			case R.id.notify:
				startActivity(new Intent(this,NotifyActivity.class));
				break;
			case R.id.lab:
				startActivity(new Intent(this,LabActivity.class));
				break;
			default:
				break;
		}
		// Every item, including unknown ids, is reported as handled.
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		NLog.d(TAG, "onNavigationItemSelected "+itemPosition);
		// Logout and notify are shown only on tab 2 while logged in. The notify receiver may show
		// notify again on another tab.
		if (logoutButton != null) {
			logoutButton.setVisible(itemPosition == 2 && AmazonApp.isLogin(this));
		}
		if (notifyButton != null) {
			notifyButton.setVisible(itemPosition == 2 && AmazonApp.isLogin(this));
		}
		// Without a session, tab 2 opens the login dialog and selected is left unchanged. The
		// listener then switches to tab 2 on success, or back to selected on failure. first stays
		// true in this branch.
		if (itemPosition == 2 && !AmazonApp.isLogin(this)) {
			login();
		}
		else {
			// At startup selected is 0 and the first callback passes position 0 with first true,
			// so the full hide/show runs once. Later picks pass false.
			switchTab(itemPosition,first);
			first = false;
		}
		return true;
	}
	
	private void login() {
		LoginDialogFragment loginDialog = (LoginDialogFragment) SherlockDialogFragment.instantiate(Home.this, LoginDialogFragment.class.getName(),new Bundle());
		loginDialog.show(getSupportFragmentManager(), "login");
		loginDialog.setOnFinishListener(new LoginDialogFragment.OnFinishListener() {
			@Override
			public void onLoginSucceeded(Bundle data) {
				// Storing 2 at once makes the onPostResume that follows the dialog restore tab 2
				// rather than the old saved tab.
				pref.edit().putInt("now_cate",2).commit();
				switchTab(2, false);
				if (logoutButton != null) {
					logoutButton.setVisible(selected == 2 && AmazonApp.isLogin(Home.this));
				}
				if (notifyButton != null) {
					notifyButton.setVisible(selected == 2 && AmazonApp.isLogin(Home.this));
				}
			}
			@Override
			public void onLoginFailed(Bundle data) {	
				// An unforced switch to the current tab changes no fragments. It moves the spinner
				// back from 2 to selected and calls onRestore.
				switchTab(selected,false);
			}
		});
	}
	
	/**
	 * Sets selected and shows that fragment. checkRefresh forces the switch steps even when to
	 * equals selected.
	 */
	private void switchTab(int to, boolean checkRefresh) {
		NLog.d(TAG, "switch to "+to+" force "+checkRefresh);

		// For example, selected 1 and to 1 with checkRefresh false skips to the spinner sync and
		// onRestore. Either flag being true re-shows the fragment and may refresh it.
		if (selected != to || checkRefresh) {
			selected = to;
			FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < lists.length; i++) {
				ts.hide(lists[i]);
			}
			
			ts.show(lists[selected]);
			// A login can finish after the activity state has been saved, and the tab must still
			// change then, or selected would name a tab that is not shown. A failure is logged and
			// the spinner and restore steps below still run.
			try {
				ts.commitAllowingStateLoss();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// The fragment decides if it needs loading. A refresh also shows the progress spinner.
			if (lists[selected].needRefresh()) {
				onRefresh();
			}
		}
		// Runs even when nothing was switched, so the spinner always matches selected.
		getSupportActionBar().setSelectedNavigationItem(selected);
		lists[selected].onRestore();
	}

	@Override
	public void onRefresh() {
		// The spinner stays on until onRefreshComplete is called.
		setSupportProgressBarIndeterminateVisibility(true);
		lists[selected].onRefresh(null);
	}
	
	@Override
	public void onRefreshComplete() {
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NLog.d(TAG,"onConfigurationChanged");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		NLog.d("L","onDestroy "+this);
		// Pairs with registerReceiver in onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}
	
}
