/*
 * Shows the welcome layout without a title bar and, on each resume, asks the ad manager singleton
 * to launch its ad into the fragment container, with Home as the screen that follows.
 */
package com.talderex.online.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.talderex.ad.core.DoubanAdManager;
import com.talderex.online.R;

public class Welcome extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_welcome);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any exception from the ad launch is swallowed, so a failing ad leaves the welcome screen
		// showing.
		try {
			DoubanAdManager.getInstance(getApplicationContext()).launchAd(this,
					R.id.fragment_container, Home.class);
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	protected void onPause() {
		DoubanAdManager.getInstance(this).onFinish();
		super.onPause();
	}
}
