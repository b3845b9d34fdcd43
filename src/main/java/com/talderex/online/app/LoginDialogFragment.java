/*
 * Collects a name and a password, checks them locally, then logs in on a background task with a
 * non-cancelable progress dialog shown. The task maps the outcome to a result code, and
 * onPostExecute turns that code into an error toast or the success path. The caller sets the
 * listener with setOnFinishListener, and can steer the success path with the "from", "online",
 * "index" and "relogin" arguments.
 */
package com.talderex.online.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.talderex.amonsul.MobileStat;
import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.model.Session;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.regex.Pattern;

import priberix.old.log.NLog;

/**
 * Login dialog. Reports cancel as onLoginFailed(null). On success it either starts the screen
 * given by the "from" argument or dismisses itself and calls onLoginSucceeded(null).
 */
public class LoginDialogFragment extends SherlockDialogFragment implements View.OnClickListener {
	private static final String TAG = "Login";
	
	public static final int REQUEST_LOGIN = 1000;
	
	/**
	 * Values for the "from" argument. 0, the default, means no screen is opened after login.
	 */
	public static final int FROM_ONLINE = 1001;
	public static final int FROM_PHOTO = 1002;
	public static final int FROM_COMMENT = 1003;
	
	public interface OnFinishListener {
		public void onLoginSucceeded(Bundle data);
		public void onLoginFailed(Bundle data);
	}
	/**
	 * Null until setOnFinishListener is called, and every call site checks for null.
	 */
	private OnFinishListener mOnFinishListener;
	
	private AutoCompleteTextView nameEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private Button cancelButton;
	
	private ProgressDialog dialog;
	/**
	 * Read from the "relogin" argument in onResume. When true, a successful login also starts
	 * Home.
	 */
	private boolean relogin;
	private LoginTask task;
	
	private String name;
	private String password;
	
	private Api api;
	
	private static final String EmailRegEx = "^[_\\.0-9a-zA-Z+-]+@([0-9a-zA-Z]+[0-9a-zA-Z-]*\\.)+[a-zA-Z]{2,4}$";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ensures the arguments exist, because onResume and onPostExecute read from them.
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.act_login, container, false);
		
		nameEdit = (AutoCompleteTextView)v.findViewById(R.id.name);
		passwordEdit = (EditText)v.findViewById(R.id.password);
		cancelButton = (Button)v.findViewById(R.id.cancel);
		loginButton = (Button)v.findViewById(R.id.ok);
		
		// Built fresh with each view. It cannot be cancelled, so it stays up until onPostExecute
		// dismisses it.
		dialog = new ProgressDialog(this.getActivity());
		dialog.setMessage(getString(R.string.logining));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		task = null;
		api = AmazonApp.getApi(this.getActivity());
		
		relogin = false;
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title is set here because getDialog() has its dialog by this stage.
		getDialog().setTitle(R.string.login_title);
		
		nameEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the name field is consumed for both down and up and only moves focus.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					passwordEdit.requestFocus();
					return true;
				}
				return false;
			}
		});
		passwordEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter submits only from the focused password field and only when it is
				// non-empty. Enter in the name field just moves focus.
				// It acts on the key-down only, so one press (a down and an up) logs in once.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER 
						&& passwordEdit.isFocused() 
						&& passwordEdit.getText().toString().length() > 0) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						loginDouban();
					}
					return true;
				}
				return false;
			}
		});
		
		// Back or an outside touch reports failure, so Home can put its spinner back.
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mOnFinishListener != null) {
					mOnFinishListener.onLoginFailed(null);
				}
			}
		});

		loginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getArguments() != null) {
			// Read on every resume, so it always follows the current arguments.
			relogin = getArguments().getBoolean("relogin",false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			loginDouban();
		}
		else if (v == cancelButton) {
			// dismiss does not fire the cancel listener, so failure is reported only once, here.
			dismiss();
			if (mOnFinishListener != null) {
				mOnFinishListener.onLoginFailed(null);
			}
		}
	}
	
	private void loginDouban() {
		// The name is trimmed but the password is taken as typed.
		name = nameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString();
		
		NLog.d(TAG,name);
		// Any text matching the "at" string resource is replaced by "@" before validation.
		String at = getString(R.string.at);
		if (name.contains(at)) {
			name = name.replace(at, "@");
		}
		Toast toast = null;
	    // Only the first failing check shows a toast: empty name, then a bad format if the name
	    // has "@", then empty password. A name without "@" skips the regex.
	    if (name.length() == 0) {
	    	toast = Toast.makeText(getActivity(), R.string.error_email, Toast.LENGTH_SHORT);
	    }
	    else if (name.contains("@") && !validateEmail(name)) {
	    	toast = Toast.makeText(getActivity(), R.string.error_email_format, Toast.LENGTH_SHORT);
	    }
	    else if (password.length() == 0) {
	    	toast = Toast.makeText(getActivity(), R.string.error_password, Toast.LENGTH_SHORT);
	    }
		if (toast != null) {
			toast.show();
		}
		else {
			// Each attempt runs a new task, since an AsyncTask executes only once.
			task = new LoginTask();
			task.execute(new Void[0]);
		}
	}
	
	private class LoginTask extends AsyncTask<Void, Void, Integer> {
		@Override
        protected void onPreExecute() {
			if (dialog != null) {
				dialog.show();
			}
		}
		
		@Override
        protected Integer doInBackground(Void... args) {
			try {
				boolean ret = api.login(name, password);
				if (ret) {
					return 0;
				}
			}
			catch (ApiError e) {
				e.printStackTrace();
				NLog.d(TAG,e.toString());
				return e.code;
			}
			catch (SocketTimeoutException e) {
				e.printStackTrace();
				return -3;
			}
			catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}
		
		@Override
        protected void onPostExecute(Integer result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast toast = null;
			// Only -3, -2, 0 and the mismatch code have their own handling. Any other code, -1
			// included, shows the unknown-error toast.
			switch (result) {
			case -3:
				toast = Toast.makeText(getActivity(), R.string.error_net_timeout, Toast.LENGTH_SHORT);
				break;
			case -2:
				toast = Toast.makeText(getActivity(), R.string.error_net, Toast.LENGTH_SHORT);
				break;
			case 0:
				// Binds stats to the new session, as Home.onCreate does for an existing one.
				Session session = Session.get(getActivity());
				if (session != null) {
					MobileStat.onBind(getActivity(),Long.toString(session.userId),session.accessToken);
				}
				NLog.d(TAG,"logined");
				int act = getArguments().getInt("from", 0);
				String online = getArguments().getString("online");
				// When a "from" origin is set, the matching screen opens with the online JSON. In
				// that case the dialog is neither dismissed here nor reported to the listener.
				if (act > 0) {
					switch (act) {
					case FROM_ONLINE:
						Intent intent = new Intent(getActivity(), OnlineActivity.class);
						intent.putExtra("online", online);
						intent.putExtra("show_post", true);
						intent.putExtra("refresh",false);
						startActivity(intent);
						break;
					case FROM_PHOTO:
						intent = new Intent(getActivity(), PhotoActivity.class);
						intent.putExtra("online", online);
						intent.putExtra("show_post", true);
						intent.putExtra("index", getArguments().getInt("index", 0));
						startActivity(intent);
						break;
					}
				}
				else {
					// relogin starts Home before this dialog is dismissed and the listener is
					// told.
					if (relogin) {
						startActivity(new Intent(getActivity(), Home.class));
					}
					getDialog().dismiss();
					if (mOnFinishListener != null) {
						mOnFinishListener.onLoginSucceeded(null);
					}
				}
				// Both trackers record the login for every success, whichever branch ran.
				MobclickAgent.onEvent(getActivity(), "login");
				MobileStat.onEvent(getActivity(), "login");
				break;
            case ApiError.USERNAME_PASSWORD_MISMATCH:
                toast = Toast.makeText(getActivity(), R.string.error_auth_fail, Toast.LENGTH_SHORT);
                break;
			default:
				toast = Toast.makeText(getActivity(), R.string.error_unknow, Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.show();
			}
		}
		
	}

	/**
	 * The pattern is compiled on each call. Its ^ and $ anchors make find() match the whole
	 * string.
	 */
	public static boolean validateEmail(String email) {
	    Pattern pattern = Pattern.compile(EmailRegEx);
	    return pattern.matcher(email).find();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Call right after show(). Cancel, the cancel button and success all report through this
	 * listener.
	 */
	public void setOnFinishListener(OnFinishListener onFinishReceiver) {
		this.mOnFinishListener = onFinishReceiver;
	}
}
