/*
 * Callbacks for an AsyncTask's end: a URI with a bitmap, a string result, or an error code and
 * message.
 */
package com.elriren.app.listener;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

public interface AsyncResponse {
    void onFinish(AsyncTask<?, ?, ?> task, Uri result, Bitmap image);
    void onFinish(AsyncTask<?, ?, ?> task, String result);
    void onError(AsyncTask<?, ?, ?> task, int code, String message);
}
