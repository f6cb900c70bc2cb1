/*
 * Fetches up to 100 private message notifications for the current user, or for "Guest" when the
 * access record is not valid. build sets the parameters, logs them and queues a JSONRequest on
 * AppController. The array reply is parsed into PrivateMessageNotification objects for
 * doOnExecuteComplete, while the request listener forwards OperationResponse results and errors.
 * There are no setters, paging or search id, so each build sends the same parameters apart from
 * the user id.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.PrivateMessageNotification;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetPrivateMessageNotifyOperation extends Operation{

    public GetPrivateMessageNotifyOperation(Context context) {
        super(context);
    }

    @Override
    public void build() {
        this.setOperation("G72");
        // The cap is fixed in code; no setter changes it.
        this.setParam("MaxRecord", 100);
        this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), this.getParams().toString());

        JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // parse response
                ArrayList<PrivateMessageNotification> results = PrivateMessageNotification.valueOf(response);
                GetPrivateMessageNotifyOperation.this.doOnExecuteComplete(results);
            }
        }, null);

        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                GetPrivateMessageNotifyOperation.this.doOnExecuteComplete(response);
            }
            @Override
            public void onError(JSONRequest request, String errorMsg) {
                GetPrivateMessageNotifyOperation.this.doOnError(errorMsg);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
