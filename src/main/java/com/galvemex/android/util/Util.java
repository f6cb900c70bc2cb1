package com.galvemex.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Keyboard and text view helpers.
 */
public class Util {

	public static void hideKeyboard(Activity activity) {
		com.elriren.app.util.Util.hideKeyboard(activity);
	}

	/**
	 * Shows the soft keyboard for the focused view (the window's decor view when nothing has
	 * focus).
	 */
	public static void showKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
		inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Once the text view has been laid out, cuts its text to maxLine lines when it is longer,
	 * ending it with expandText and a clickable viewMoreText that brings the whole text back. The
	 * text must be set before the call; a text set again before the layout is left alone.
	 */
	public static void TextViewResizable(final TextView textView, final int maxLine, final String expandText, final String viewMoreText) {
		final CharSequence text = textView.getText();
		textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Layout layout = textView.getLayout();
				if (layout == null) {
					return;
				}
				textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (textView.getText() != text || layout.getLineCount() <= maxLine) {
					return;
				}
				// room is made on the last kept line for the ending
				int end = Math.max(layout.getLineStart(maxLine - 1),
						layout.getLineEnd(maxLine - 1) - expandText.length() - viewMoreText.length() - 1);
				SpannableStringBuilder shown = new SpannableStringBuilder(text.subSequence(0, end));
				while (shown.length() > 0 && Character.isWhitespace(shown.charAt(shown.length() - 1))) {
					shown.delete(shown.length() - 1, shown.length());
				}
				shown.append(expandText).append(' ');
				int start = shown.length();
				shown.append(viewMoreText);
				shown.setSpan(new Spannable(textView.getLinkTextColors().getDefaultColor(), false) {
					@Override
					public void onClick(View widget) {
						textView.setText(text);
					}
				}, start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(shown);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		});
	}
}
