/*
 * Decides on each alarm broadcast whether to poll the server for announcement notifications, then
 * runs each notification the poll returns. While the app is in the foreground it polls whenever
 * access is valid. In the background it also requires that the
 * background_notification_request_interval resource has elapsed since the last recorded poll. The
 * poll time is recorded before the operation starts, and results come back through the
 * OperationListener callbacks.
 */
package com.elriren.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetAnnouncementNotifyOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.AnnouncementNotification;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class AnnouncementNotifyReceiver
        extends BroadcastReceiver
        implements OperationListener {
    private static final String TAG = AnnouncementNotifyReceiver.class.getSimpleName();

    /**
     * Holds the operation most recently started by execute(), so the completion callback can
     * ignore results from any other requester.
     */
    private GetAnnouncementNotifyOperation getAnnouncementNotifyOperation = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Util.log(TAG, "Receive");

        if (AppController.getInstance().isForeground()) {
            if (AppController.getInstance().getAccess().isValid()) {
                execute();
            }
        } else {
            if (AppController.getInstance().getAccess().isValid()
                    && System.currentTimeMillis() - AppController.getInstance().getLastAnnouncementNofity() >= AppController.getInstance().getResources().getInteger(R.integer.background_notification_request_interval)) {
                execute();
            }
        }
    }


    private void execute() {
        // Stamped before the request so that broadcasts arriving while it is still running are
        // throttled by the background interval check.
        AppController.getInstance().setLastAnnouncementNofity();
        getAnnouncementNotifyOperation = new GetAnnouncementNotifyOperation(null);
        getAnnouncementNotifyOperation.setOperationListener(this);
        getAnnouncementNotifyOperation.execute();
    }


    @Override
    public boolean onBeforeExecute(Operation requester) {
        // Returning true lets the operation go ahead unconditionally.
        return true;
    }


    @Override
    public void onExecuteComplete(Operation requester, Object result) {

    }


    @Override
    public void onExecuteComplete(Operation requester, OperationResponse response) {

    }


    @Override
    public void onExecuteComplete(Operation requester, ArrayList<? extends Object> result) {
        // A null result or a different requester means nothing is run; the list is cast on the
        // assumption that this operation yields AnnouncementNotification items.
        if (requester == getAnnouncementNotifyOperation && result != null){
            ArrayList<AnnouncementNotification> announcementNotifications = (ArrayList<AnnouncementNotification>)result;
            for (int i = 0; i < announcementNotifications.size(); i++){
                announcementNotifications.get(i).execute();
            }
        }
    }


    @Override
    public void onError(Operation requester, String errorMessage) {

    }
}
