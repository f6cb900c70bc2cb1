/*
 * A clickable text span that does nothing on click and only restyles its text. It can set the
 * colour and size, and underlining is on by default.
 */
package com.galvemex.android.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class Spannable extends ClickableSpan {

	/**
	 * -1 means "keep the paint's colour". As an ARGB int, -1 is opaque white, so white cannot be
	 * set through this field.
	 */
	private int color = -1;
	private boolean isUnderline = true;
	private float fontSize = -1;

	public Spannable() {
	}

	public Spannable(float fontSize) {
		this.fontSize = fontSize;
	}

	public Spannable(int color) {
		this.color = color;
	}

	public Spannable(int color, float fontSize) {
		this.color = color;
		this.fontSize = fontSize;
	}

	public Spannable(int color, boolean isUnderline) {

		this.isUnderline = isUnderline;
		this.color = color;
	}

	public Spannable(boolean isUnderline) {
		this.isUnderline = isUnderline;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		if (color != -1) {
			ds.setColor(color);
		}
		// Zero or negative sizes leave the paint's size as it is.
		if (fontSize > 0) {
			ds.setTextSize(fontSize);
		}
		ds.setUnderlineText(isUnderline);
	}

	@Override
	public void onClick(View widget) {

	}

}
