/*
 * Keeps the image matrix as base followed by zoom: fit sets base from the drawable and view sizes,
 * gestures change only zoom, and keepInView sets the combined matrix after each change. Touches go
 * to the pinch detector first, and to the tap and drag detector only while no pinch runs. Every
 * zoom is clamped to 1 through MAX_SCALE, and every change ends with a shift that centres the
 * image or closes a gap at its edge.
 */
package com.talderex.online.view.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.talderex.online.view.imagezoom.easing.Cubic;

/**
 * Shows its image fitted to the view, zoomed by pinch or double tap up to MAX_SCALE and panned
 * by dragging while zoomed. A single tap and a drag past the image's edge are reported.
 */
public class ImageViewTouch extends ImageView {

	public interface OnSingleTapListener {
		void onSingleTap(ImageViewTouch view);
	}

	/**
	 * left, top, right, bottom: how far each edge of the image could still move in before the
	 * view's edge shows; negative on the side the drag went past.
	 */
	public interface OnEdgeListener {
		void onEdge(ImageViewTouch imageView, float left, float top, float right, float bottom);
	}

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	/** base fits the image to the view; zoom holds the user's scale and pan on top of it. */
	private final Matrix base = new Matrix(), zoom = new Matrix(), shown = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaler;
	private final GestureDetector gestures;
	private OnSingleTapListener tapListener;
	private OnEdgeListener edgeListener;
	/** Set once the edge was reported in the current drag, so one drag reports it once. */
	private boolean edgeReported;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomTo(getScale() * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onSingleTap(ImageViewTouch.this);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap returns to the fit when zoomed at all, otherwise zooms in to 2.5
				// about the tapped point, over 300 ms.
				zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY(), 300);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Drags pan only while zoomed; the distances are old minus new position, so they
				// are negated to move the image with the finger.
				if (getScale() > 1f) {
					pan(-dx, -dy);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		tapListener = listener;
	}

	public void setOnEdgeListener(OnEdgeListener listener) {
		edgeListener = listener;
	}

	/**
	 * The zoom over the fitted image: 1 when fitted.
	 */
	public float getScale() {
		zoom.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * Shows the bitmap; with reset, fitted and unzoomed.
	 */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		setImageBitmap(bitmap);
		if (reset) {
			zoom.reset();
		}
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			edgeReported = false;
		}
		scaler.onTouchEvent(e);
		// While a pinch runs the other detector sees nothing, so a pinch never pans or counts as a
		// tap.
		if (!scaler.isInProgress()) {
			gestures.onTouchEvent(e);
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Before the first layout the width is 0 and fit does nothing, so the fit happens here
		// once the size is known.
		if (changed) {
			fit();
		}
	}

	/**
	 * Zooms about the point (x, y), between 1 and MAX_SCALE.
	 */
	private void zoomTo(float scale, float x, float y) {
		// The factor is relative to the current zoom: at 2 asked for 8, the clamp gives 4 and f is
		// 2; asked for 0.5 at 1, f is 1 and nothing changes.
		float f = Math.max(1f, Math.min(MAX_SCALE, scale)) / getScale();
		zoom.postScale(f, f, x, y);
		keepInView();
	}

	/**
	 * Zooms in steps over ms milliseconds, easing out.
	 */
	private void zoomTo(final float scale, final float x, final float y, final float ms) {
		final float from = getScale();
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				// Elapsed time is capped at ms so that the last frame uses the full duration; each
				// frame sets an absolute scale and repeats every 16 ms until then.
				float t = Math.min(ms, SystemClock.uptimeMillis() - start);
				zoomTo(Cubic.easeOut(t, from, scale - from, ms), x, y);
				if (t < ms) {
					postDelayed(this, 16);
				}
			}
		});
	}

	private void pan(float dx, float dy) {
		RectF r = imageRect();
		if (r != null && edgeListener != null && !edgeReported) {
			// Room left after this move: with r.left at -30 and a drag of 50 to the right, left
			// becomes -20 and the edge is reported; only the horizontal sides trigger it.
			float left = Math.max(0, -r.left) - dx, right = Math.max(0, r.right - getWidth()) + dx;
			if (left < 0 || right < 0) {
				edgeReported = true;
				edgeListener.onEdge(this, left, Math.max(0, -r.top) - dy, right, Math.max(0, r.bottom - getHeight()) + dy);
			}
		}
		zoom.postTranslate(dx, dy);
		keepInView();
	}

	/**
	 * Centres the image on an axis where it is smaller than the view; otherwise leaves no gap at
	 * either side.
	 */
	private void keepInView() {
		RectF r = imageRect();
		if (r != null) {
			zoom.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
			shown.set(base);
			shown.postConcat(zoom);
			setImageMatrix(shown);
		}
	}

	private static float shift(float start, float end, float size) {
		// With a width of 100, an image at 10..70 fits and moves 10 to sit at 20..80; one at
		// 30..230 moves -30 to close the left gap; one at -150..50 moves 50 to close the right
		// gap.
		return end - start <= size ? (size - start - end) / 2 : start > 0 ? -start : end < size ? size - end : 0;
	}

	private void fit() {
		Drawable d = getDrawable();
		if (d != null && getWidth() > 0) {
			// CENTER keeps the aspect ratio, e.g. 1000x500 into 500x500 is drawn 500x250, with 125
			// above and 125 below.
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			keepInView();
		}
	}

	/**
	 * Where the image is drawn in the view, or null without an image.
	 */
	private RectF imageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		shown.set(base);
		shown.postConcat(zoom);
		shown.mapRect(r);
		return r;
	}
}
