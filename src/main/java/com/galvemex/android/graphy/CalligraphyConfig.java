package com.galvemex.android.graphy;

/**
 * Holds the asset path of the font that CalligraphyContextWrapper gives every inflated text view.
 */
public class CalligraphyConfig {
    private static String fontPath = null;

    public static void initDefault(String defaultFontPath) {
        fontPath = defaultFontPath;
    }

    static String getFontPath() {
        return fontPath;
    }
}
