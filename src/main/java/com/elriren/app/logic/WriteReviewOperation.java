/*
 * Posts a new review of an item. The caller sets a Review, and build() sends its item reference,
 * writer id, content and rating, logs them, and queues a JSON request whose result or error
 * reaches doOnExecuteComplete or doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Review;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class WriteReviewOperation extends Operation {

    /**
     * Must be set before build(), which dereferences it for every parameter.
     */
    private Review param;

    public WriteReviewOperation(Context context) {
        super(context);
    }

    public void setParam(Review param) {
        this.param = param;
    }

    @Override
    public void build() {
        setOperation("P20");

        setParam("Reference", param.getItemReference());
        // The user id comes from the review's writer, not from the stored access, so no "Guest"
        // fallback applies.
        setParam("UserId", param.getWriterId());
        setParam("Content", param.getContent());
        setParam("Rating", param.getRating());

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
