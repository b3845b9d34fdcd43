package com.talderex.online.control;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import priberix.old.log.NLog;

/**
 * Dims an ImageView to half opacity while pressed and restores it on release or cancel. Other
 * views are only logged.
 */
public class FadeTouch implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NLog.d("F", v.toString() + " " + event.getAction());
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				iv.setAlpha(0.5f);
				NLog.d("F", "0.5");
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				iv.setAlpha(1.0f);
				NLog.d("F", "1.0");
				break;
			}
		}
		// Returning false leaves the event unconsumed, so click listeners on the view still fire.
		return false;
	}
}
