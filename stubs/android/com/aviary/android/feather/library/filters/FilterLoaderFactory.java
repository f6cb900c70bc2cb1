// Stand-in for the image editor SDK's filter factory (com.aviary.android.feather.library.filters.FilterLoaderFactory),
// which cannot be had: only the tool names the app passes to the editor.
package com.aviary.android.feather.library.filters;

public class FilterLoaderFactory {

    public enum Filters {
        CROP, ENHANCE, EFFECTS, STICKERS, TILT_SHIFT, ADJUST, BRIGHTNESS, CONTRAST, SATURATION,
        COLORTEMP, SHARPNESS, COLOR_SPLASH, DRAWING, TEXT, RED_EYE, WHITEN, BLEMISH, MEME
    }
}
