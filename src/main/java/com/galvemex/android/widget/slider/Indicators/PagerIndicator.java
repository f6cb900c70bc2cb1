/*
 * Follows its pager in two ways: a page change recolours the dots through select, and a change in
 * the adapter's data rebuilds them through redraw. Both listeners are final fields, so the same
 * objects can be taken off the old pager when the indicator switches to another one. The number of
 * dots always matches the adapter's count at the last redraw.
 */
package com.galvemex.android.widget.slider.Indicators;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of the pager it follows, the current page's dot in another colour.
 */
public class PagerIndicator extends LinearLayout {

	/**
	 * The current page's dot; every other dot gets UNSELECTED_COLOR.
	 */
	private static final int SELECTED_COLOR = Color.rgb(0xFF, 0x8F, 0x00);
	private static final int UNSELECTED_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);

	private ViewPager pager = null;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			select(position);
		}
	};

	private final DataSetObserver pagesObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			redraw();
		}
	};

	public PagerIndicator(Context context) {
		super(context);
		init();
	}

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/** Follows the pages of this pager (which has its adapter set) from now on; null follows none. */
	public void setViewPager(ViewPager pager) {
		// Stops following the old pager first, or its changes would still recolour these dots. The
		// old pager must still have an adapter.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
			this.pager.getAdapter().unregisterDataSetObserver(pagesObserver);
		}
		this.pager = pager;
		if (pager != null) {
			pager.addOnPageChangeListener(pageListener);
			pager.getAdapter().registerDataSetObserver(pagesObserver);
		}
		// Runs for null too, which leaves no dots.
		redraw();
	}

	private void redraw() {
		removeAllViews();
		int count = pager == null ? 0 : pager.getAdapter().getCount();
		// 8dp dots with half that as margin on each side: at density 2, 16px dots whose centres
		// are 32px apart.
		int size = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, size / 2, size / 2, size / 2);
			addView(new View(getContext()), params);
		}
		if (pager != null) {
			// A rebuilt row has no colours yet, so the current page is marked here.
			select(pager.getCurrentItem());
		}
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// A new drawable for each dot. A position outside the row leaves every dot grey.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
			getChildAt(i).setBackground(dot);
		}
	}
}
