/*
 * Shows the static act_lab layout and reports resume and pause to both analytics trackers. It has
 * no logic of its own.
 */
package com.talderex.online.app;

import android.app.Activity;
import android.os.Bundle;

import com.talderex.amonsul.MobileStat;
import com.talderex.online.R;
import com.umeng.analytics.MobclickAgent;

public class LabActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lab);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume is reported to both trackers, matched by onPause.
		MobclickAgent.onResume(this);
        MobileStat.onResume(this);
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
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}
}
