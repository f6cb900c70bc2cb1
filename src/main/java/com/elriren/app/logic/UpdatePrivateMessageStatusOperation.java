/*
 * Sends a status change for one private message. The caller sets the message id and target status,
 * then build() fills the request parameters, logs them and queues a JSON request whose listener
 * routes the server's response to doOnExecuteComplete and failures to doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class UpdatePrivateMessageStatusOperation extends Operation {

    private int msgId = 0;
    /**
     * Defaults to DELETED, so calling build() without setStatus sends that status.
     */
    private Status status = Status.DELETED;

    public UpdatePrivateMessageStatusOperation(Context context) {
        super(context);
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public void build() {
        setOperation("P26");

        setParam("MsgId", msgId);
        setParam("Status", status.intValue);
        // Falls back to the literal "Guest" when the stored access is not valid.
        setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), getParams().toString());

        JSONRequest r = new JSONRequest(null, this, null, null);
        r.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                doOnExecuteComplete(response);
            }

            @Override
            public void onError(JSONRequest request, String message) {
                doOnError(message);
            }
        });
        AppController.getInstance().addToRequestQueue(r);

    }
}
