/*
 * Turns an EditText into a currency field where typed digits fill in from the cents side. On every
 * edit, afterTextChanged strips the symbol, separators and spaces, reads the remaining digits as
 * hundredths, and writes the amount back in the default currency format. It detaches itself while
 * rewriting so its own setText does not start another pass. The amount is kept as a plain decimal
 * string that the getters read. The constructor only writes the starting text, so the caller must
 * add the watcher to the field.
 */
package com.galvemex.android.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Use it :
 *
 * new CurrencyTextWatcher((EditText) your_edittext_view,"your_currency_symbol");
 *
 */
public class CurrencyTextWatcher implements TextWatcher {
    private String formatted = "";
    /**
     * Starts as " 0.00" with a leading space, which getNumericValue trims before parsing.
     */
    private String value;
    private String symbol;
    private EditText editText;

    public CurrencyTextWatcher(EditText editText, String symbol) {
        this.symbol = symbol;
        this.value = " 0.00";
        this.editText = editText;
        formatted = this.symbol + " " + value;
        setFormatted();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable editable) {
        editText.removeTextChangedListener(this);
        // Removes the symbol's characters, commas, dots, whitespace and '+' signs. For example,
        // with symbol "$" and text "$12.345", this leaves "12345".
        String cleanString = editText.getText().toString().replaceAll("[" + symbol + ",.,\\s+]+", "");
        NumberFormat df = NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setCurrencySymbol(symbol);
        ((DecimalFormat) df).setDecimalFormatSymbols(dfs);
        try {
            // The digits are read as cents: "12345" becomes 12345.00, and dividing by 100 gives
            // 123.45. Typing one more digit shifts every digit one place to the left.
            BigDecimal parsed = new BigDecimal(cleanString).setScale(2,
                    BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100),
                    BigDecimal.ROUND_FLOOR);
            formatted = df.format(parsed);
            editText.removeTextChangedListener(this);
            // Empties the field first, so the formatted string replaces the text instead of being
            // merged into it.
            TextKeyListener.clear(editText.getEditableText());
            setFormatted();
            editText.addTextChangedListener(this);
            // Holds the plain number, such as "123.45", and is reset to zero when parsing fails.
            value = parsed.toString();
        } catch (Exception exec) {
            // An empty or non-numeric string makes BigDecimal throw; the amount and the text are
            // then reset to zero.
            exec.printStackTrace();
            BigDecimal zero = BigDecimal.ZERO.setScale(2);
            value = zero.toString();
            formatted = df.format(zero);
            setFormatted();
            // keep watching even when the current text could not be parsed
            editText.addTextChangedListener(this);
        }
    }

    private void setFormatted() {
        editText.setText(formatted);
        // Puts the cursor at the end so the next typed digit is appended.
        editText.setSelection(formatted.length());
    }

    public double getNumericValue() {
        // Throws NumberFormatException only if value is not numeric, which the paths above never
        // allow.
        return Double.valueOf(this.value.trim());
    }

    public String getStringValue() {
        return this.value;
    }

}
