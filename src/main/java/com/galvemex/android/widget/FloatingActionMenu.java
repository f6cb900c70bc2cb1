/*
 * The Builder collects items and settings, and build turns them into one ImageView per item, in
 * the order added, inside a LinearLayout. That layout is added to the activity's
 * android.R.id.content view at once, so the activity must already have its content. The buttons
 * list matches the items list index by index, and show and hide use this to find each button's
 * delay. The visible flag is shared by show, hide and the end actions of the hide animations, so a
 * show that comes during a hide keeps the menu on screen.
 */
package com.galvemex.android.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating buttons laid over an activity's content, in a row or a column at one of its edges or
 * corners. show and hide grow the buttons in and shrink them away; a click reports the item's id.
 * Each button also carries its item's id as its view id.
 */
public class FloatingActionMenu {

	public enum Direction {
		HORIZONTAL, VERTICAL
	}

	public interface OnItemClickListener {
		void onItemClick(FloatingActionMenu menu, int itemId);
	}

	/** Gravity codes, added together: one of LEFT, CENTER_HORIZONTAL, RIGHT and one of TOP, CENTER_VERTICAL, BOTTOM. */
	private static final int LEFT = 1;
	private static final int TOP = 2;
	private static final int CENTER_HORIZONTAL = 4;
	private static final int BOTTOM = 8;
	private static final int CENTER_VERTICAL = 16;
	private static final int RIGHT = 32;

	private LinearLayout container;
	private List<FloatingActionItem> items;
	/**
	 * Same order as items: buttons.get(i) was made from items.get(i).
	 */
	private List<View> buttons = new ArrayList<View>();
	private int duration;
	private Interpolator interpolator;
	/**
	 * Read again when a hide animation ends, not only when show or hide is called.
	 */
	private boolean visible;
	private OnItemClickListener listener = null;

	private FloatingActionMenu(Builder builder) {
		Activity activity = builder.activity;
		items = builder.items;
		duration = builder.duration;
		interpolator = builder.interpolator;
		visible = builder.visible;
		// 16dp rounded to pixels, used around the menu; each button gets a quarter of it. At
		// density 3 that is 48px around the menu and 12px around each button.
		int margin = (int) (16 * activity.getResources().getDisplayMetrics().density + 0.5f);
		container = new LinearLayout(activity);
		container.setOrientation(builder.direction == Direction.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		for (final FloatingActionItem item : items) {
			ImageView button = new ImageView(activity);
			button.setId(item.getId());
			button.setImageResource(item.getResId());
			if (item.getBackgroundResId() != 0) {
				button.setBackgroundResource(item.getBackgroundResId());
			}
			button.setClickable(true);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it can be set after build.
					if (listener != null) {
						listener.onItemClick(FloatingActionMenu.this, item.getId());
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin / 4, margin / 4, margin / 4, margin / 4);
			container.addView(button, params);
			buttons.add(button);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity(builder.gravity));
		params.setMargins(margin, margin, margin, margin);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, params);
		// A menu built hidden starts at zero scale and alpha with its container gone, so a later
		// show grows the buttons in from nothing.
		if (!visible) {
			hide(false);
		}
	}

	private static int gravity(int code) {
		// RIGHT beats CENTER_HORIZONTAL, which beats LEFT, and with no horizontal code the menu
		// goes left; vertically BOTTOM beats CENTER_VERTICAL, and the default is TOP. For example,
		// 40 (32 + 8) gives RIGHT | BOTTOM, 36 (32 + 4) still gives RIGHT, and 0 gives LEFT | TOP.
		int horizontal = (code & RIGHT) != 0 ? Gravity.RIGHT : (code & CENTER_HORIZONTAL) != 0 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
		int vertical = (code & BOTTOM) != 0 ? Gravity.BOTTOM : (code & CENTER_VERTICAL) != 0 ? Gravity.CENTER_VERTICAL : Gravity.TOP;
		return horizontal | vertical;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void show(boolean animate) {
		visible = true;
		// The container is shown before the buttons grow, or the growth would not be seen.
		container.setVisibility(View.VISIBLE);
		for (int i = 0; i < buttons.size(); i++) {
			View button = buttons.get(i);
			if (animate) {
				// Each button waits its own item's delay, so different delays make the buttons
				// come in one after another.
				button.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(duration)
						.setStartDelay(items.get(i).getDelay()).setInterpolator(interpolator).start();
			} else {
				// Cancelling first stops a running animation from changing the values set just
				// below.
				button.animate().cancel();
				button.setScaleX(1f);
				button.setScaleY(1f);
				button.setAlpha(1f);
			}
		}
	}

	public void hide(boolean animate) {
		// Cleared before any animation starts, so the end actions see the new state.
		visible = false;
		if (!animate) {
			for (View button : buttons) {
				button.animate().cancel();
				button.setScaleX(0f);
				button.setScaleY(0f);
				button.setAlpha(0f);
			}
			// GONE, so the empty container takes no room and no touches.
			container.setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(duration)
					.setStartDelay(items.get(i).getDelay()).setInterpolator(interpolator)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							// A show called during the hide sets visible back to true, and the
							// container stays. Otherwise the first button to finish hides the
							// whole container.
							if (!visible) {
								container.setVisibility(View.GONE);
							}
						}
					}).start();
		}
	}

	public static class Builder {
		private Activity activity;
		private List<FloatingActionItem> items = new ArrayList<FloatingActionItem>();
		/**
		 * The bottom right corner, code 40.
		 */
		private int gravity = BOTTOM | RIGHT;
		private Direction direction = Direction.VERTICAL;
		/**
		 * In milliseconds, for each button's animation; the item delays come on top of it.
		 */
		private int duration = 300;
		private Interpolator interpolator = null;
		private boolean visible = true;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder addItem(FloatingActionItem item) {
			// The order of the calls is the order of the buttons in the row or column.
			items.add(item);
			return this;
		}

		/**
		 * Where the menu sits, as the sum of a horizontal code (1 left, 4 centre, 32 right) and a
		 * vertical one (2 top, 16 centre, 8 bottom): 40 is the bottom right corner, 9 the bottom
		 * left one.
		 */
		public Builder withGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder withDirection(Direction direction) {
			this.direction = direction;
			return this;
		}

		public Builder animationDuration(int duration) {
			this.duration = duration;
			return this;
		}

		public Builder animationInterpolator(Interpolator interpolator) {
			this.interpolator = interpolator;
			return this;
		}

		/** Whether the menu shows as soon as it is built. */
		public Builder visible(boolean visible) {
			this.visible = visible;
			return this;
		}

		public FloatingActionMenu build() {
			// Each build adds a new container to the activity.
			return new FloatingActionMenu(this);
		}
	}
}
