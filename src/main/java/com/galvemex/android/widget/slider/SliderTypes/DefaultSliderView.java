/*
 * Makes a slide whose whole view is its picture, so clicks land on the ImageView that
 * BaseSliderView loads.
 */
package com.galvemex.android.widget.slider.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A slide that is only its picture.
 */
public class DefaultSliderView extends BaseSliderView {

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	protected View createView(ImageView image) {
		return image;
	}
}
