package com.galvemex.android.widget.slider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvemex.android.widget.slider.Animations.DescriptionAnimation;
import com.galvemex.android.widget.slider.Indicators.PagerIndicator;
import com.galvemex.android.widget.slider.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of slides that moves on to the next slide (after the last, back to the first) every
 * duration milliseconds while it is on screen and auto-cycling is on, as it is from the start. Its
 * pager is one of its children only while it holds slides, so an empty slider has no children
 * unless a preset indicator was placed in it.
 */
public class SliderLayout extends RelativeLayout {

	/** How pages change as they are swiped */
	public enum Transformer implements ViewPager.PageTransformer {
		/** Pages fold like an accordion: each is squeezed toward its outer edge as it leaves. */
		Accordion {
			@Override
			public void transformPage(View page, float position) {
				float p = Math.max(-1f, Math.min(1f, position));
				page.setPivotX(p < 0 ? 0 : page.getWidth());
				page.setScaleX(p < 0 ? 1f + p : 1f - p);
			}
		}
	}

	/** Where the slider's own indicator goes */
	public enum PresetIndicators {
		Center_Bottom(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM);

		private final int horizontalRule;
		private final int verticalRule;

		PresetIndicators(int horizontalRule, int verticalRule) {
			this.horizontalRule = horizontalRule;
			this.verticalRule = verticalRule;
		}
	}

	private static final long DEFAULT_DURATION = 4000;

	private ViewPager pager;
	private List<BaseSliderView> slides = new ArrayList<BaseSliderView>();
	private PagerIndicator indicator = null;
	private PagerIndicator presetIndicator = null;
	private DescriptionAnimation animation = null;
	private long duration = DEFAULT_DURATION;
	private boolean cycling = true;
	private Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			if (slides.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size(), true);
			}
			handler.postDelayed(this, duration);
		}
	};

	public SliderLayout(Context context) {
		super(context);
		init();
	}

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		pager = new ViewPager(getContext());
		pager.setAdapter(new SlideAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (animation != null && position < slides.size()) {
					animation.onPageShown(slides.get(position));
				}
			}
		});
	}

	public void addSlider(BaseSliderView slider) {
		slides.add(slider);
		pager.getAdapter().notifyDataSetChanged();
		if (pager.getParent() == null) {
			addView(pager, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void removeAllSliders() {
		slides.clear();
		pager.getAdapter().notifyDataSetChanged();
		removeView(pager);
	}

	public void setDuration(long duration) {
		this.duration = duration;
		schedule();
	}

	public void startAutoCycle() {
		cycling = true;
		schedule();
	}

	public void stopAutoCycle() {
		cycling = false;
		handler.removeCallbacks(cycle);
	}

	public void setPresetTransformer(Transformer transformer) {
		pager.setPageTransformer(false, transformer);
	}

	/** Places the slider's own indicator, which follows the slides until a custom one is set. */
	public void setPresetIndicator(PresetIndicators preset) {
		if (presetIndicator == null) {
			presetIndicator = new PagerIndicator(getContext());
		} else {
			removeView(presetIndicator);
		}
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(preset.horizontalRule);
		params.addRule(preset.verticalRule);
		addView(presetIndicator, params);
		bind(presetIndicator);
	}

	/** Lets an indicator placed elsewhere follow the slides, in place of the preset one. */
	public void setCustomIndicator(PagerIndicator indicator) {
		if (presetIndicator != null) {
			removeView(presetIndicator);
			presetIndicator = null;
		}
		bind(indicator);
	}

	public void setCustomAnimation(DescriptionAnimation animation) {
		this.animation = animation;
	}

	private void bind(PagerIndicator indicator) {
		if (this.indicator != null && this.indicator != indicator) {
			this.indicator.setViewPager(null);
		}
		this.indicator = indicator;
		indicator.setViewPager(pager);
	}

	/** Restarts the wait for the next slide when cycling and on screen. */
	private void schedule() {
		handler.removeCallbacks(cycle);
		if (cycling && isAttachedToWindow()) {
			handler.postDelayed(cycle, duration);
		}
	}

	/** A finger on the slider holds the cycle; lifting it starts the wait for the next slide again. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			handler.removeCallbacks(cycle);
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			schedule();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(cycle);
		super.onDetachedFromWindow();
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return slides.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = slides.get(position).getView();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** Every page is made again after a change, since the slides may all have been replaced. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
