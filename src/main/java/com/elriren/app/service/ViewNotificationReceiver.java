/*
 * Base receiver for notification taps: it logs the tap and starts MainActivity in a new task when
 * that activity isn't already running. Subclasses call it first and then load their own item.
 */
package com.elriren.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elriren.app.activity.MainActivity;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class ViewNotificationReceiver extends BroadcastReceiver {
	
    private static final String TAG = ViewNotificationReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {

    	Util.log(TAG, "Receive");
    	
    	if (AppController.getInstance().isActivityRunning(MainActivity.class) == false) {
	        Intent startActivityIntent = new Intent(context, MainActivity.class);
	        // A receiver's context is not an activity, so starting an activity from it needs
	        // FLAG_ACTIVITY_NEW_TASK.
	        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(startActivityIntent);
        }    	
    }
}
