package com.galvemex.android.network.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Implementation of abstract class to get notifications
 * of upload events
 * @see BroadcastReceiver
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || !UploadService.getActionBroadcast().equals(intent.getAction())) {
            return;
        }

        int status = intent.getIntExtra("status", 0);
        String uploadId = intent.getStringExtra("id");

        switch (status) {
            // in progress
            case 1:
                int progress = intent.getIntExtra("progress", 0);
                onProgress(uploadId, progress);
                break;
            // completed
            case 2:
                int responseCode = intent.getIntExtra("serverResponseCode", 0);
                String responseMsg = intent.getStringExtra("serverResponseMessage");
                onCompleted(uploadId, responseCode, responseMsg);
                break;
            // error
            case 3:
                Exception exception = (Exception)intent.getSerializableExtra("errorException");
                onError(uploadId, exception);
                break;
        }
    }

    /**
     * Registers the broadcasts
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadService.getActionBroadcast());
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Unregisters the broadcasts
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    /**
     * This method is called when the upload is completed
     * @param uploadId The unique upload id
     * @param responseCode Server response code
     * @param responseMessage Server response message
     */
    public abstract void onCompleted(String uploadId, int responseCode, String responseMessage);

    /**
     * This method is called when the progress of something changes
     * @param uploadId The unique upload id
     * @param progress Value from 0 to 100
     */
    public abstract void onProgress(String uploadId, int progress);

    /**
     * This method is called when some error occurs
     * @param uploadId The unique upload id
     * @param exception exception raised
     */
    public abstract void onError(String uploadId, Exception exception);
}
