/*
 * Builds a slide whose view is a FrameLayout with the picture filling it and a translucent
 * one-line caption pinned to its bottom. description() may be called before or after getView():
 * the text is always stored, and show() copies it into the caption only once createView has made
 * descriptionView.
 */
package com.galvemex.android.widget.slider.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A slide with a line of description across the bottom of its picture (none when the description
 * is blank).
 */
public class TextSliderView extends BaseSliderView {

	private String description = "";
	private TextView descriptionView = null;

	public TextSliderView(Context context) {
		super(context);
	}

	public BaseSliderView description(String description) {
		this.description = description;
		// Before the view exists there is no caption to update; createView shows the stored text
		// when it builds one.
		if (descriptionView != null) {
			show();
		}
		return this;
	}

	/** The description's view, null until the slide's view has been made. */
	public TextView getDescriptionView() {
		return descriptionView;
	}

	@Override
	protected View createView(ImageView image) {
		// 8 dp in pixels, rounded: at density 2.0, 8 * 2 + 0.5 = 16.5 truncates to 16.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		descriptionView = new TextView(context);
		descriptionView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
		descriptionView.setTextColor(Color.WHITE);
		descriptionView.setPadding(padding, padding / 2, padding, padding / 2);
		descriptionView.setSingleLine(true);
		frame.addView(descriptionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		show();
		return frame;
	}

	private void show() {
		descriptionView.setText(description);
		// A null, empty or whitespace-only description hides the bar rather than leaving an empty
		// dark strip.
		descriptionView.setVisibility(description == null || description.trim().equals("") ? View.GONE : View.VISIBLE);
	}
}
