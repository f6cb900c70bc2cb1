/*
 * Sends an announcement id, a Status and the current user's id or Guest under a fixed operation
 * code, logs them and queues a JSONRequest. setId and setStatus must run before build to change
 * the defaults. The outcome returns through the request listener, as an OperationResponse passed
 * to doOnExecuteComplete or an error message passed to doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class UpdateAnnouncementStatusOperation extends Operation {
    private int id = 0;
    /**
     * Starts as UNKNOWN, so a build without setStatus sends UNKNOWN's intValue.
     */
    private Status status = Status.UNKNOWN;

    public UpdateAnnouncementStatusOperation(Context context) {
        super(context);
    }

    public void setId(int param) {
        id = param;
    }

    public void setStatus(Status param) {
        status = param;
    }

    @Override
    public void build() {
        setOperation("P22");
        setParam("Id", id);
        // The enum's intValue is sent, not its name.
        setParam("Status", status.intValue);
        // Without valid access the literal Guest is sent as the user id.
        setParam(
            "UserId",
            AppController.getInstance().getAccess().isValid() ? AppController.getInstance()
                .getAccess().getUserId() : "Guest");

        Util.log(getName(), getParams().toString());

        JSONRequest jsonRequest = new JSONRequest(null, this, null, null);
        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest jsonRequest, OperationResponse response) {
                doOnExecuteComplete(response);
            }

            @Override
            public void onError(JSONRequest jsonRequest, String message) {
                doOnError(message);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
