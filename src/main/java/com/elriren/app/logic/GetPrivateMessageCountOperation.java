package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches unread and total private message counts for the current user.
 */
public class GetPrivateMessageCountOperation extends Operation{
    
    public GetPrivateMessageCountOperation(Context context) {
        super(context);
    }
    
    @Override
    public void build() {
        this.setOperation("G24");
        this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), this.getParams().toString());

        JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // parse response
                ArrayList<com.elriren.app.object.Number> results = null;
                try {
                    // Only the first object of the array is read, using its two count fields.
                    results = com.elriren.app.object.Number.valueOf(response.getJSONObject(0), "MsgUnReadCount", "MsgCount");
                } catch (JSONException ex) { 
                    ex.printStackTrace();
                }
                GetPrivateMessageCountOperation.this.doOnExecuteComplete(results);
            }
        }, null);

        jsonRequest.setRequestListener(new JSONRequestListener() {
            @Override
            public void onResponse(JSONRequest request, OperationResponse response) {
                GetPrivateMessageCountOperation.this.doOnExecuteComplete(response);
            }
            @Override
            public void onError(JSONRequest request, String errorMsg) {
                GetPrivateMessageCountOperation.this.doOnError(errorMsg);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
}
