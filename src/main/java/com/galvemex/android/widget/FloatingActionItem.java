package com.galvemex.android.widget;

/**
 * One button of a FloatingActionMenu: the id reported on click, its image, its background (0 for
 * none) and the delay in milliseconds before it animates in or out.
 */
public class FloatingActionItem {

	private int id;
	private int resId = 0;
	private int backgroundResId = 0;
	private int delay = 0;

	private FloatingActionItem(Builder builder) {
		id = builder.id;
		resId = builder.resId;
		backgroundResId = builder.backgroundResId;
		delay = builder.delay;
	}

	public int getId() {
		return id;
	}

	public int getResId() {
		return resId;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public int getDelay() {
		return delay;
	}

	public static class Builder {
		private int id;
		private int resId = 0;
		private int backgroundResId = 0;
		private int delay = 0;

		public Builder(int id) {
			this.id = id;
		}

		public Builder withResId(int resId) {
			this.resId = resId;
			return this;
		}

		public Builder withBackgroundResId(int backgroundResId) {
			this.backgroundResId = backgroundResId;
			return this;
		}

		public Builder withDelay(int delay) {
			this.delay = delay;
			return this;
		}

		public FloatingActionItem build() {
			return new FloatingActionItem(this);
		}
	}
}
