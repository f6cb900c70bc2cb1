/*
 * Checks a follow passcode with the server and returns the matching follow record. build() sends
 * the passcode as QRCode along with the user id, parses the reply into Followed objects and hands
 * the first one, or null when the reply is empty, to doOnExecuteComplete. The generic listener
 * relays OperationResponse results and errors.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Followed;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class VerifyFollowOperation extends Operation {
    private String passcode = "";

    public VerifyFollowOperation(Context context) {
        super(context);
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    @Override
    public void build() {
        setOperation("P41");

        setParam("QRCode", passcode);
        // Falls back to "Guest" when access is not valid.
        setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), getParams().toString());

        JSONRequest r = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                ArrayList<Followed> list = Followed.valueOf(response);

                Followed obj = null;
                // Only the first parsed entry is used; any others are ignored.
                if (list.size() != 0) {
                    obj = list.get(0);
                }

                doOnExecuteComplete(obj);
            }
        }, null);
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
        // Disables the request's logout check, which the plain status-update operations leave
        // unchanged.
        r.setCheckLogout(false);
        AppController.getInstance().addToRequestQueue(r);

    }
}
