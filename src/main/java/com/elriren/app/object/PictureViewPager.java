package com.elriren.app.object;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the picture screen. Pinch-zooming a PhotoView page can hand the pager a pointer index
 * that no longer exists, which ViewPager rejects with an IllegalArgumentException; such an event
 * is dropped instead of crashing the screen.
 */
public class PictureViewPager extends ViewPager {

	public PictureViewPager(Context context) {
		super(context);
	}

	public PictureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
