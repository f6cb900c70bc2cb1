/*
 * Changes the status of a watch-list entry by its reference. build() sends the reference, the
 * status's integer value and the current user id, logs them, and queues a JSON request whose
 * response or error is relayed to doOnExecuteComplete or doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class UpdateWatchListStatusOperation extends Operation {

    private String reference = "";
    /**
     * ACTIVE is sent unless setStatus picks another value before build().
     */
    private Status status = Status.ACTIVE;

    public UpdateWatchListStatusOperation(Context context) {
        super(context);
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public void build() {
        setOperation("P17");

        // An empty reference is sent if setReference was never called.
        setParam("Reference", reference);
        setParam("Status", status.intValue);
        // "Guest" replaces the user id when the stored access is not valid.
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
