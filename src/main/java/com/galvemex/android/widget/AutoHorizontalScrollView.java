/*
 * A horizontal scroller that steps through the item views built from a ListAdapter, one page at a
 * time. The adapter's views are placed inside the scroller's single child ViewGroup, and each
 * view's id is its adapter position. moveTo scrolls to position × the first measured child width.
 * A Timer posts moveNext to the UI thread every scrollTime ms, wrapping back to the first item
 * after the last. A drag pauses the timer and lifting the finger resumes it.
 */
package com.galvemex.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * AutoHorizontalScrollView is used to change itself contents (child) itself
 * similar to ViewPager. main difference is, viewpager works with fragment
 * where as AutoHorizontalScrollView works on views only.
 * 
 * To set contents into this view, use setAdapter method.
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class AutoHorizontalScrollView extends HorizontalScrollView implements View.OnTouchListener {

	/**
	 * Non-null only while auto-scrolling is running.
	 */
	private Timer scrollTimer = null;
	private TimerTask scrollerSchedule;
	/**
	 * The page shown last. The timer and a tap on an item both change it.
	 */
	private int currIndex = 0;
	private static final int DEFAULT_SCROLL_TIME = 2000;
	private int viewCount = 0;
	/** The touch listener of every item view. */
	private final OnTouchListener itemTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A tap makes that item the current page, because its id equals its adapter
				// position.
				currIndex = v.getId();
			}
			v.onTouchEvent(event);
			return true;
		}
	};
	private Context context;
	private boolean isAutoScrolling = false;
	private ListAdapter adapter = null;
	private View progress = null;
	private OnScrollListener onScrollListener = null;
	private int scrollTime = DEFAULT_SCROLL_TIME;
	/**
	 * Taken once from the first page that has been laid out. All pages are assumed to have this
	 * width.
	 */
	private int childWidth = 0;

	@SuppressLint("InflateParams")
	public AutoHorizontalScrollView(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;
		// Loaded with no parent and attached only by showProgress.
		progress = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_dots_progress, null, false);
		this.setSmoothScrollingEnabled(true);
		setOnTouchListener(this);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setScrollTime(int millisec) {
		this.scrollTime = millisec;
	}

	public int getScrollTime() {
		return this.scrollTime;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// STOP SCROLLING TO ALLOW NORMAL TOUCH SCROLLING
			if (isAutoScrolling) {
				cancelTimer();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// START SCROLLING AGAIN
			if (isAutoScrolling) {
				startAutoScrolling();
			}
		}
		// Passes the event on so normal scrolling still works, then consumes it.
		v.onTouchEvent(event);
		return true;
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		try {
			this.adapter = adapter;
			fillViewWithAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void fillViewWithAdapter() throws Exception {
		// The layout must give this view one ViewGroup child to hold the pages.
		if (getChildCount() == 0) {
			throw new Exception("AutoHorizontalScrollView must have one child");
		} else if (getChildCount() != 0) {
			if (adapter != null) {
				ViewGroup parent = (ViewGroup) getChildAt(0);
				parent.removeAllViews();

				View child;
				for (int i = 0; i < adapter.getCount(); i++) {
					child = adapter.getView(i, null, parent);
					// The id is the page index that itemTouchListener and moveTo rely on.
					child.setId(i);
					child.setOnTouchListener(itemTouchListener);
					parent.addView(child);
				}
				viewCount = adapter.getCount();
			}
		}
	}

	public void showProgress() {
		ViewGroup parent = (ViewGroup) getChildAt(0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		// Keeps the progress view from being added twice.
		if (progress.getParent() == null)
			parent.addView(progress, layoutParams);
	}

	public void hideProgress() {
		if (progress != null) {
			ViewGroup parent = (ViewGroup) getChildAt(0);
			parent.removeView(progress);
		}
	}

	public void notifyDataChange() {
		ViewGroup parent = (ViewGroup) getChildAt(0);
		// Only appends new items. For example, with viewCount 3 and an adapter count of 5, items 3
		// and 4 are added. Existing views are not refreshed.
		if (adapter.getCount() - 1 >= viewCount) {
			for (int i = viewCount; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, parent);
				child.setId(i);
				child.setOnTouchListener(itemTouchListener);
				parent.addView(child);
			}
		}
		viewCount = adapter.getCount();
	}

	/**
	 * Scrolls to the last remaining view after 100 ms, giving the layout time to remove the view first.
	 */
	public void removeView(int index) {
		ViewGroup parent = (ViewGroup) getChildAt(0);
		if (adapter.getCount() != 0) {
			parent.removeViewAt(index);
			viewCount--;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// If no pages are left, this is moveTo(-1), which does nothing.
				moveTo(viewCount - 1);
			}
		}, 100);
	}

	public void moveTo(int position) {
		ViewGroup parent = (ViewGroup) getChildAt(0);
		if (position >= 0) {
			View view = parent.getChildAt(position);
			if (childWidth == 0) {
				// A page not yet laid out has width 0, so the first page's width is tried next.
				childWidth = view.getWidth();
				if (childWidth == 0) {
					childWidth = parent.getChildAt(0).getWidth();
				}
			}
			currIndex = position;
			// With a width of 300 px, position 2 scrolls to x = 600.
			this.smoothScrollTo(childWidth * position, 0);

			if (onScrollListener != null) {
				onScrollListener.onScrolled(this, view, position);
			}
		}
	}

	public void startAutoScrolling() {
		isAutoScrolling = true;
		// A second call while the timer is running starts no new timer. A new scrollTime only
		// applies after a stop and restart.
		if (this.scrollTimer == null) {
			this.scrollTimer = new Timer();
			final Runnable timerTick = new Runnable() {
				@Override
				public void run() {
					moveNext();
				}
			};

			if (scrollerSchedule != null) {
				scrollerSchedule.cancel();
				scrollerSchedule = null;
			}
			scrollerSchedule = new TimerTask() {
				@Override
				public void run() {
					((Activity) context).runOnUiThread(timerTick);
				}
			};
			// A delay of 0 moves to the next page at once. The TimerTask runs on the Timer thread
			// and passes the move to the UI thread, which needs the context to be an Activity.
			this.scrollTimer.schedule(scrollerSchedule, 0, scrollTime);
		}
	}

	public int moveNext() {
		if (adapter != null) {
			// After the last item, it wraps to 0.
			if (currIndex < adapter.getCount() - 1)
				currIndex++;
			else
				currIndex = 0;
			moveTo(currIndex);
			return currIndex;
		} else {
			return 0;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer once the view leaves the window.
		cancelTimer();
	}

	public void stopAutoScrolling() {
		isAutoScrolling = false;
		cancelTimer();
	}

	/**
	 * Stops the timer but leaves isAutoScrolling as it is, so a pause (a drag, a detach) can be
	 * resumed.
	 */
	private void cancelTimer() {
		if (this.scrollTimer != null) {
			// A cancelled Timer cannot be scheduled again, so it is set to null and
			// startAutoScrolling creates a new one.
			this.scrollTimer.cancel();
			this.scrollTimer = null;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public interface OnScrollListener {
		void onScrollChanged(AutoHorizontalScrollView viewPager, int l, int t, int oldl, int oldt);

		/**
		 * Called from moveTo with the target page view and its index.
		 */
		void onScrolled(AutoHorizontalScrollView viewPager, View view, int position);
	}
}
