/*
 * Sends post submissions one at a time. Each POST_SUBMIT local broadcast appends its request to
 * AppController's shared postRequestQueue, and doPost hands the queue's current item to
 * SubmitPostService. The isPosting flag stops a second send from starting while one is in flight.
 * POST_DONE removes an entry and sends the next, and POST_RETRY clears the flag and sends the
 * current item again. While more than one request waits, an ongoing notification shows the queue
 * size. On creation the service registers its receiver and, if access is valid and the queue is
 * not empty, broadcasts POST_RETRY to resume sending.
 */
package com.elriren.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.elriren.app.R;
import com.elriren.app.object.SubmitPostRequest;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.Random;

public class PostHandlingService
    extends Service {
    private static final String TAG = PostHandlingService.class.getSimpleName();

    /**
     * Static, so the id is fixed for the process; the same id is used to both post and cancel the
     * queue notification.
     */
    private static final int queueNotification = new Random().nextInt() + 5000;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notification;

    /**
     * True from the moment SubmitPostService.execute returns without throwing until POST_DONE or
     * POST_RETRY arrives.
     */
    private boolean isPosting = false;
    private SubmitPostRequest task;

    private IntentFilter intentFilter;

    private BroadcastReceiver broadcastReceiver;


    public class PostHandlingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.log(TAG, intent.getAction()+" Receive");
            if (intent.getAction().equals("com.elriren.app.intent.action.POST_SUBMIT")) {
                // A missing or unparcelable extra gives null, and the broadcast is then ignored.
                task = intent.getParcelableExtra("SUBMIT_POST_TASK");

                if (task != null) {
                    AppController.getInstance().postRequestQueue.add(task);

                    // The queue count is refreshed before posting, so the notification shows the
                    // new size even while an earlier post is still sending.
                    doQueueNotify();
                    if (!isPosting) {
                        doPost();
                    }
                }
            } else if (intent.getAction().equals("com.elriren.app.intent.action.POST_DONE")) {
                AppController.getInstance().postRequestQueue.remove();

                // After removal, one remaining entry is the one about to be sent, so the queue
                // notification is only kept while two or more remain; with three queued, one DONE
                // leaves two and the notification stays.
                if (AppController.getInstance().postRequestQueue.size() <= 1)
                    notificationManager.cancel(queueNotification);
                isPosting = false;
                doPost();
            } else if (intent.getAction().equals("com.elriren.app.intent.action.POST_RETRY")){
                isPosting = false;
                doPost();
            }
        }
    }


    private void doQueueNotify(){
        // Example: with two queued requests the notification reads the in-queue caption with 2;
        // with one or zero it is cancelled.
        if (AppController.getInstance().postRequestQueue.size() > 1) {
            notification.setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.caption_notification_submit_post_in_queue, AppController.getInstance().postRequestQueue.size()))
                    .setContentIntent(PendingIntent.getBroadcast(AppController.getInstance(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(false)
                    .setOngoing(true);

            notificationManager.notify(queueNotification, notification.build());
        } else {
            notificationManager.cancel(queueNotification);
        }
    }


    private void doPost(){
        // A null result means the queue is empty and nothing is sent.
        task = AppController.getInstance().postRequestQueue.get();

        if (task != null) {
            try {
                SubmitPostService.execute(task);
                // Set only after execute returns normally, so if starting the send throws,
                // isPosting stays false and the next submit or retry tries again.
                isPosting = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new NotificationCompat.Builder(this);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.elriren.app.intent.action.POST_SUBMIT");
        intentFilter.addAction("com.elriren.app.intent.action.POST_DONE");
        intentFilter.addAction("com.elriren.app.intent.action.POST_RETRY");

        broadcastReceiver = new PostHandlingReceiver();

        // Registered with LocalBroadcastManager, so only broadcasts sent within this app's process
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        // Resume any posts left in the queue
        if (AppController.getInstance().getAccess().isValid() && AppController.getInstance().postRequestQueue.size() != 0) {
            doQueueNotify();
            // Goes through the receiver registered above, which clears isPosting and resends the
            // queued item.
            LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent("com.elriren.app.intent.action.POST_RETRY"));
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Started only, not bound.
        return null;
    }


    @Override
    public void onDestroy() {
        // Unregisters so the receiver, which holds this service's state, stops getting broadcasts
        // after destruction.
        LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
