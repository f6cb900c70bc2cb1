/*
 * On each alarm broadcast, decides whether to poll the server for private message notifications,
 * then runs each notification the poll returns. In the foreground a valid access alone is enough
 * to poll. In the background the background_notification_request_interval resource must also have
 * passed since the last recorded private message poll. That poll time is recorded before the
 * operation starts, and the list of results comes back through the OperationListener callback.
 */
package com.elriren.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elriren.app.R;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPrivateMessageNotifyOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.PrivateMessageNotification;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class PrivateMessageNotifyReceiver
        extends BroadcastReceiver
        implements OperationListener {
    private static final String TAG = PrivateMessageNotifyReceiver.class.getSimpleName();

    /**
     * Kept so the completion callback only acts on the operation this receiver started most
     * recently.
     */
    private GetPrivateMessageNotifyOperation getPrivateMessageNotifyOperation = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Util.log(TAG, "Receive");

        if (AppController.getInstance().isForeground()) {
            if (AppController.getInstance().getAccess().isValid()) {
                execute();
            }
        } else {
            if (AppController.getInstance().getAccess().isValid()
                    && System.currentTimeMillis() - AppController.getInstance().getLastPrivateMessageNotify() >= AppController.getInstance().getResources().getInteger(R.integer.background_notification_request_interval)) {
                execute();
            }
        }
    }


    private void execute() {
        // Recorded before the request starts, so later broadcasts are throttled even while this
        // poll is still pending.
        AppController.getInstance().setLastPrivateMessageNotify();
        getPrivateMessageNotifyOperation = new GetPrivateMessageNotifyOperation(null);
        getPrivateMessageNotifyOperation.setOperationListener(this);
        getPrivateMessageNotifyOperation.execute();
    }

    @Override
    public boolean onBeforeExecute(Operation requester) {
        // Always lets the operation proceed.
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
        // Results are ignored when null or from another requester; the cast assumes this operation
        // returns PrivateMessageNotification items.
        if (requester == getPrivateMessageNotifyOperation && result != null){
            ArrayList<PrivateMessageNotification> privateMessageNotifications = (ArrayList<PrivateMessageNotification>)result;
            for (int i = 0; i < privateMessageNotifications.size(); i++){
                privateMessageNotifications.get(i).execute();
            }
        }
    }


    @Override
    public void onError(Operation requester, String errorMessage) {

    }
}
