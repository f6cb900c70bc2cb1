/*
 * Styles itself as a red pill with bold white 12sp text, centred in a minimum width of 18dp. Built
 * with a target, it then swaps the target in its parent for a FrameLayout that holds the target at
 * full size and the badge above it, in the top right corner. The three plain constructors never
 * attach, so there setBadgePosition only works once the caller puts the badge in a FrameLayout.
 * Every size goes through dp, so badges keep their look at any screen density.
 */
package com.galvemex.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge drawn over a corner of a target view. The target is put in a frame in its place,
 * with the badge above it. The badge starts hidden; show() makes it visible.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * init runs before attach, so the badge is styled and hidden before it enters the frame; a
	 * target without a parent leaves the badge unattached.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		init();
		attach(target);
	}

	private void init() {
		int padding = dp(5);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
		background.setCornerRadius(dp(9));
		setBackground(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setMinWidth(dp(18));
		// Padding is only on the sides; the height comes from the text.
		setPadding(padding, 0, padding, 0);
		// GONE rather than INVISIBLE, so a hidden badge takes no room in the frame.
		setVisibility(View.GONE);
	}

	private void attach(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent == null) {
			return;
		}
		// The frame takes the target's place: same index and the target's own layout params, so
		// the parent lays it out where the target was.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The target must leave its parent before the frame can take it, since a view has only one
		// parent at a time.
		parent.removeViewAt(index);
		FrameLayout frame = new FrameLayout(getContext());
		parent.addView(frame, index, params);
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target, so it is drawn on top.
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setBadgePosition(2);
	}

	/**
	 * Places the badge in a corner of the target: 1 top left, 2 top right, 3 bottom left, 4 bottom
	 * right, 5 centre.
	 */
	public void setBadgePosition(int position) {
		// Does nothing while the badge is not in a FrameLayout, for example before it has any
		// parent.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		int margin = dp(5);
		params.setMargins(margin, margin, margin, margin);
		switch (position) {
			case 1:
				params.gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case 3:
				params.gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
			case 4:
				params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
			case 5:
				params.gravity = Gravity.CENTER;
				break;
			// 2 and any unknown code end up here, in the top right corner.
			default:
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				break;
		}
		setLayoutParams(params);
	}

	public void show(Animation animation) {
		setVisibility(View.VISIBLE);
		// With a null animation the badge just appears.
		if (animation != null) {
			startAnimation(animation);
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 5dp at density 2.75 is 13.75 + 0.5 = 14.25, which becomes
		// 14.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
