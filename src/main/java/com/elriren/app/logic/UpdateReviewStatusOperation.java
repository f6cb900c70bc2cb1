/*
 * Changes the status of a single review, identified by both the item reference and the review id.
 * build() turns the three setters' values plus the current user id into request parameters, logs
 * them, and queues a JSON request that reports back through doOnExecuteComplete or doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Status;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class UpdateReviewStatusOperation extends Operation {

    private String reference = "";
    /**
     * Sent as ReviewId; stays 0 unless setId is called before build().
     */
    private int id = 0;
    /**
     * Defaults to ACTIVE; the server receives status.intValue, not the enum name.
     */
    private Status status = Status.ACTIVE;

    public UpdateReviewStatusOperation(Context context) {
        super(context);
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public void build() {
        setOperation("P21");

        setParam("Reference", reference);
        setParam("ReviewId", id);
        setParam("Status", status.intValue);
        // Uses the logged-in user's id, or "Guest" when access is invalid.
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
