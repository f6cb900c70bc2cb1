/*
 * Sends a post reference, a Status and the current user's id or Guest under a fixed operation
 * code, logs them and queues a JSONRequest. setReference and setStatus must run before build to
 * change the defaults. The outcome returns only through the request listener, as an
 * OperationResponse forwarded to doOnExecuteComplete or an error message forwarded to doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class UpdatePostStatusOperation extends Operation {
    private String reference = "";
    /**
     * Defaults to ACTIVE, so a build without setStatus sends ACTIVE's intValue.
     */
    private Status status = Status.ACTIVE;

    public UpdatePostStatusOperation(Context context) {
        super(context);
    }

    public void setReference(String param) {
        reference = param;
    }

    public void setStatus(Status param) {
        status = param;
    }

    @Override
    public void build() {
        setOperation("P10");
        setParam("Reference", reference);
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
