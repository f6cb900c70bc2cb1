/*
 * Schedules two repeating wake-up alarms when the service is created: one broadcasts to
 * AnnouncementNotifyReceiver and the other to PrivateMessageNotifyReceiver. Both fire immediately
 * and then repeat at the notification_request_interval resource, and each receiver decides for
 * itself whether to poll. Destroying the service cancels both alarms through the PendingIntents
 * kept in fields, so the alarms stop once the service stops.
 */
package com.elriren.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elriren.app.R;
import com.elriren.app.util.Util;

public class NotificationService
        extends Service {
    private static final String TAG = NotificationService.class.getSimpleName();

    private AlarmManager alarmManager;
    private PendingIntent pendingIntentAnnouncementNotify;
    private PendingIntent pendingIntentPrivateMessageNofity;


    @Override
    public void onCreate() {
        Intent i = new Intent(this, AnnouncementNotifyReceiver.class);
        // Both PendingIntents use request code 0, but they target different receiver classes, so
        // the intents differ and the system keeps them as separate PendingIntents.
        pendingIntentAnnouncementNotify = PendingIntent.getBroadcast(this, 0, i, 0);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device for each firing; the first firing is at the current
        // wall-clock time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                getResources().getInteger(R.integer.notification_request_interval),
                pendingIntentAnnouncementNotify);

        Intent ii = new Intent(this, PrivateMessageNotifyReceiver.class);
        pendingIntentPrivateMessageNofity = PendingIntent.getBroadcast(this, 0, ii, 0);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                getResources().getInteger(R.integer.notification_request_interval),
                pendingIntentPrivateMessageNofity);


        Util.log(TAG, "Started");
    }


    @Override
    public void onDestroy() {
        // alarmManager is only assigned in onCreate, so this guard skips cancelling if creation
        // never got that far.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntentAnnouncementNotify);
            Util.log(TAG, pendingIntentAnnouncementNotify.getIntentSender().getClass().getSimpleName() + " canceled");
            alarmManager.cancel(pendingIntentPrivateMessageNofity);
            Util.log(TAG, pendingIntentPrivateMessageNofity.getIntentSender().getClass().getSimpleName() + " canceled");
        }

        Util.log(TAG, "Stoped");
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
