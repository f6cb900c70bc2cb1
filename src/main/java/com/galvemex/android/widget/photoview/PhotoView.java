package com.galvemex.android.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its picture in the middle and lets the user zoom it with a pinch (up to
 * three times) and move it with a drag while zoomed. A double tap zooms in or back out, unless
 * another double-tap listener has been set.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix base;
	private Matrix zoom;
	private GestureDetector gestures;
	private ScaleGestureDetector scaler;

	private final GestureDetector.SimpleOnGestureListener zoomOnDoubleTap = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			zoom.postTranslate(-distanceX, -distanceY);
			apply();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			float factor = getScale() > 1f ? 1f / getScale() : DOUBLE_TAP_SCALE;
			zoom.postScale(factor, factor, e.getX(), e.getY());
			apply();
			return true;
		}
	};

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		base = new Matrix();
		zoom = new Matrix();
		super.setScaleType(ScaleType.MATRIX);
		gestures = new GestureDetector(context, zoomOnDoubleTap);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
				zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		reset();
	}

	/**
	 * The listener gets the double taps (and confirmed single taps) in place of the zoom; null
	 * gives them back to the zoom.
	 */
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		gestures.setOnDoubleTapListener(listener != null ? listener : zoomOnDoubleTap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaler.onTouchEvent(event);
		if (!scaler.isInProgress()) {
			gestures.onTouchEvent(event);
		}
		// while zoomed, drags move the picture instead of the pager around it
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	private float getScale() {
		float[] values = new float[9];
		zoom.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Fits the picture in the middle of the view, unzoomed. */
	private void reset() {
		// ImageView's constructor sets the image before this class has its matrices
		if (zoom == null) {
			return;
		}
		Drawable drawable = getDrawable();
		base.reset();
		zoom.reset();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** Keeps the zoomed picture over the view (centred where it is smaller) and shows it. */
	private void apply() {
		Matrix matrix = new Matrix(base);
		matrix.postConcat(zoom);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rect);
			float dx = shift(rect.left, rect.right, getWidth());
			float dy = shift(rect.top, rect.bottom, getHeight());
			zoom.postTranslate(dx, dy);
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
