package com.galvemex.android.widget.slider.Animations;

import android.view.View;
import android.widget.TextView;

import com.galvemex.android.widget.slider.SliderTypes.BaseSliderView;
import com.galvemex.android.widget.slider.SliderTypes.TextSliderView;

/**
 * Slides the description of a text slide up into view when its page is shown. Slides without a
 * description are left alone.
 */
public class DescriptionAnimation {

	private static final long DURATION = 400;

	public DescriptionAnimation() {
	}

	public void onPageShown(BaseSliderView slide) {
		if (!(slide instanceof TextSliderView)) {
			return;
		}
		TextView description = ((TextSliderView) slide).getDescriptionView();
		if (description == null || description.getVisibility() != View.VISIBLE) {
			return;
		}
		description.setTranslationY(description.getHeight());
		description.animate().translationY(0).setDuration(DURATION).start();
	}
}
