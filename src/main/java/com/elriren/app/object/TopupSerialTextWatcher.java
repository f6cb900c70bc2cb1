/*
 * Keeps an EditText showing a fixed prefix followed by len digits. The constructor builds the
 * pattern and seeds the field with it, and afterTextChanged rewrites each edit through a
 * DecimalFormat using that pattern.
 */
package com.elriren.app.object;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TopupSerialTextWatcher  implements TextWatcher{

	private String prefix = "";
	private String pattern = "";
	/**
	 * Weak, so the watcher does not keep the view alive; once the view is collected, edits are
	 * ignored.
	 */
	private final WeakReference<EditText> editTextWeakReference;

	public TopupSerialTextWatcher(
		EditText inEditText
		,String prefix
		, int len
	) {
		this.editTextWeakReference = new WeakReference<EditText>(inEditText);
		this.prefix = prefix;
		// For prefix "A" and len 4 the pattern is "A0000": a literal prefix plus at least four
		// integer digits.
		this.pattern = prefix;
		for (int i = 0; i < len; i++) {
			this.pattern += "0";
		}
		inEditText.setText(this.pattern);
		inEditText.setSelection(this.pattern.length()); //set cursor to the end of the text
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		EditText editText = editTextWeakReference.get();
		if (editText == null) return;

		// Detached while setting text, since setText would otherwise call this method again.
		editText.removeTextChangedListener(this);

		// Drops every character that appears in prefix, wherever it occurs, leaving the typed
		// digits.
		String cleanString = s.toString().replaceAll("[" + this.prefix + "]", "");

		NumberFormat df = NumberFormat.getCurrencyInstance();
		((DecimalFormat)df).applyPattern(this.pattern);

		// The field takes digits alone (inputType number), so BigDecimal is given a number.
		BigDecimal parsed = new BigDecimal(cleanString.isEmpty() ? "0" : cleanString).setScale(2, BigDecimal.ROUND_FLOOR)
			.divide(new BigDecimal(1), BigDecimal.ROUND_FLOOR);
		String formatted = df.format(parsed);
		// Extra digits are cut from the end: "A12345" formats to "A12345" and becomes "A1234"; an
		// empty field gives "A0000".
		if (formatted.length() > this.pattern.length()) {
			formatted = formatted.substring(0, this.pattern.length());
		}
		editText.setText(formatted);

		editText.setSelection(formatted.length()); //set cursor to the end of the text
		editText.addTextChangedListener(this);
	}
}
