/*
 * Callbacks from an EditableImageView: an action id with either a message or a preview Bitmap,
 * plus upload errors carrying a code and message.
 */
package com.elriren.app.listener;

import android.graphics.Bitmap;

import com.elriren.app.object.EditableImageView;

public interface EditableImageViewActionListener {
    public void onAction(EditableImageView source, int actionId, String message);

    public void onAction(EditableImageView source, int actionId, Bitmap preview);

    public void onUploadError(EditableImageView source, int errorCode, String message);
}
