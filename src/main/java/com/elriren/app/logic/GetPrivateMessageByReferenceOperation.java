/*
 * Looks up private messages linked to a reference string, restricted to the PM message type and
 * sent with the current user id as InitId, or "Guest" when the access record is not valid. Callers
 * set the reference and call build, which logs the parameters and queues a JSONRequest on
 * AppController. Parsed PrivateMessage rows go to doOnExecuteComplete, and the request listener
 * forwards OperationResponse results and errors to doOnExecuteComplete and doOnError. No state is
 * kept between calls.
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

public class GetPrivateMessageByReferenceOperation extends Operation{
    
    /**
     * Sent as an empty string when setReference has not been called.
     */
    private String reference = "";

    public GetPrivateMessageByReferenceOperation(Context context) {
        super(context);
    }

    /**
     * @param reference the Reference to set
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public void build() {
        this.setOperation("G19");
        this.setParam("Reference", reference);
        // The message type is fixed here and not settable, so this operation only asks for the PM
        // type.
        this.setParam("MsgType", PrivateMessage.Type.PM.valueOf());
        this.setParam("InitId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), this.getParams().toString());

        JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // parse response
                ArrayList<PrivateMessage> results = PrivateMessage.valueOf(response);
                GetPrivateMessageByReferenceOperation.this.doOnExecuteComplete(results);
            }
        }, null);

        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                GetPrivateMessageByReferenceOperation.this.doOnExecuteComplete(response);
            }
            @Override
            public void onError(JSONRequest request, String errorMsg) {
                GetPrivateMessageByReferenceOperation.this.doOnError(errorMsg);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
