/*
 * Lets a zoomed photo keep the touch stream while still allowing the pages to turn. When the
 * current PhotoPagerFragment is not zoomed, normal ViewPager interception applies. When it is
 * zoomed, onInterceptTouchEvent only watches the events and returns false, so the image pans. Once
 * the image reports through onEdge that its left or right edge is closer than SCROLL_EDGE,
 * startDrag begins a fake drag. Later moves then become fakeDragBy calls measured from the
 * ACTION_DOWN position, and the drag ends on ACTION_UP or ACTION_CANCEL.
 */
package com.talderex.online.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talderex.online.adapter.PhotoPagerAdapter;
import com.talderex.online.view.imagezoom.ImageViewTouch;

import priberix.old.log.NLog;

public class PhotoViewPager extends ViewPager implements ImageViewTouch.OnEdgeListener {

	private static final String TAG = "PhotoPager";

	/**
	 * An edge distance below 2, in the units onEdge receives, starts the page turn.
	 */
	private static final int SCROLL_EDGE = 2;
	
	/**
	 * Finger x and scroll x at ACTION_DOWN; each move is measured from these two values.
	 */
	private float mFirstFingerX;
	private float mFirstScrollX;
	private boolean forward = true;
	private boolean fakeDrag = false;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onEdge(ImageViewTouch imageView, float left, float top,
			float right, float bottom) {
		// Edges matter only while the image is zoomed; otherwise the pager already handles drags
		// itself.
		if (dragEventsAreDelegatedToCurrentView()) {
			if (left < SCROLL_EDGE) {
				// begin drag to previous view!
				NLog.d(TAG, "left edge move prev");
				startDragToPrevious();
			} else if (right < SCROLL_EDGE) {
				// begin drag to next view!
				NLog.d(TAG, "right edge move next");
				startDragToNext();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!dragEventsAreDelegatedToCurrentView())
			return super.onInterceptTouchEvent(ev);
		else {
			int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				mFirstFingerX = ev.getX();
				mFirstScrollX = getScrollX();
				break;

			case MotionEvent.ACTION_MOVE:
				float currentFingerX = ev.getX();
				if (fakeDrag) {
					// E.g. down at x=300 with scrollX 1000, then finger at 250: aDelta 50,
					// newScroll 1050, offset -50, and fakeDragBy(-50) brings scrollX to 1050.
					float aDelta = -(currentFingerX - mFirstFingerX);
					float newScroll = mFirstScrollX + aDelta;
					float oldScrollX = getScrollX();
					float scrollOffset = oldScrollX - newScroll;
					fakeDragBy(scrollOffset);
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (fakeDrag) {
					// The fake drag is ended exactly once per gesture and the flag cleared, so the
					// next gesture starts fresh.
					endFakeDrag();
					fakeDrag = false;
				}
				break;
			}
		}
		// Returning false keeps the events going to the zoomed image even while the pager is moved
		// by fake drag.
		return false;
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void startDragToPrevious() {
		startDrag(false);
	}

	public void startDragToNext() {
		startDrag(true);
	}

	private void startDrag(boolean forward) {
		this.forward = forward;
		beginFakeDrag();
		fakeDrag = true;
	}

	// return true if we're delegating drag events to our current content view,
	// perhaps consuming a portion of them as our own drags.
	public boolean dragEventsAreDelegatedToCurrentView() {
		// True only when an adapter is set, it has a current fragment, and that fragment is
		// zoomed.
		boolean ret = false;
		PhotoPagerAdapter adapter = (PhotoPagerAdapter) getAdapter();
		if (adapter != null) {
			PhotoPagerFragment currentView = (PhotoPagerFragment) adapter
					.getCurrentFragment();
			if (currentView != null && currentView.isZoomed()) {
				ret = true;
			}
		}
		return ret;
	}

}
