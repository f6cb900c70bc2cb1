package com.galvemex.android.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * String helpers.
 */
public class Str {

    /** Returns the text with its first letter in upper case. */
    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** Returns the text with the HTML special characters written as entities. */
    public static String escapeHTML(String text) {
        return TextUtils.htmlEncode(text);
    }

    /** Tells whether the text is a well-formed e-mail address. */
    public static boolean isValidEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
