// Stand-in for the image editor SDK's decoder (com.aviary.android.feather.library.utils.DecodeUtils),
// which cannot be had: only the member the app calls.
package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class DecodeUtils {

    /**
     * Decodes the picture at uri, sampled down by powers of two until it fits maxWidth x maxHeight.
     * Returns null when the uri holds no picture.
     */
    public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight, ImageSizes outSize)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        int sample = 1;
        while ((options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight)
                && options.outWidth / sample > 1 && options.outHeight / sample > 1) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decodeStream(context, uri, options);
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
