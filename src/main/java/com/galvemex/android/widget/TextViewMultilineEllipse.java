package com.galvemex.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that ends its text with an ellipsis when the text runs past its last line (its
 * maxLines).
 */
public class TextViewMultilineEllipse extends TextView {

	public TextViewMultilineEllipse(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public TextViewMultilineEllipse(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
