/*
 * Fetches a single private message by numeric id for the current user, sending "Guest" as the user
 * id when the access record is not valid. build sets the parameters, logs them and queues a
 * JSONRequest. Parsed PrivateMessage rows reach doOnExecuteComplete as a list, and the request
 * listener routes OperationResponse results and error text to doOnExecuteComplete and doOnError.
 * There is no paging state, so build can be repeated with the same request shape.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.PrivateMessage;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetPrivateMessageByIdOperation extends Operation{
    
    /**
     * Defaults to 0, which is sent unchanged if setMsgId is never called.
     */
    private int msgId = 0;

    public GetPrivateMessageByIdOperation(Context context) {
        super(context);
    }

    /**
     * @param msgId the msgId to set
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    @Override
    public void build() {
        this.setOperation("G75");
        this.setParam("MsgId", msgId);
        this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), this.getParams().toString());

        JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // parse response
                ArrayList<PrivateMessage> results = PrivateMessage.valueOf(response);
                // The whole parsed list is passed on; callers pick the message out of it rather
                // than receiving a single object.
                GetPrivateMessageByIdOperation.this.doOnExecuteComplete(results);
            }
        }, null);

        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                GetPrivateMessageByIdOperation.this.doOnExecuteComplete(response);
            }
            @Override
            public void onError(JSONRequest request, String errorMsg) {
                GetPrivateMessageByIdOperation.this.doOnError(errorMsg);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
