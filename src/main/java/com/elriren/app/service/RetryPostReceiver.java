/*
 * Runs the superclass onReceive first, then broadcasts POST_RETRY within the app so that
 * PostHandlingService clears its sending flag and resends the queued post.
 */
package com.elriren.app.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elriren.app.util.AppController;

public class RetryPostReceiver
        extends ViewNotificationReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent("com.elriren.app.intent.action.POST_RETRY"));
    }
}
