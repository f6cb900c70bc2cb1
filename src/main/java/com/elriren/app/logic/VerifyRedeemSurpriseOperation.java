/*
 * Asks the server whether a passcode is valid for a surprise redemption with the given reference.
 * build() sends only the reference and passcode, with no user id, and queues a request with the
 * logout check disabled. The typed listener reads the IsValidQRCode field of the reply's first
 * object as a Number and passes it to doOnExecuteComplete.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class VerifyRedeemSurpriseOperation extends Operation {

    private String reference = "";
    private String passcode = "";

    public VerifyRedeemSurpriseOperation(Context context) {
        super(context);
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    @Override
    public void build() {
        setOperation("P40");

        setParam("Reference", reference);
        // Sent as QRCode, the same key used by the follow check.
        setParam("QRCode", passcode);

        Util.log(getName(), getParams().toString());

        JSONRequest r = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                com.elriren.app.object.Number obj = null;
                try {
                    // getJSONObject(0) throws JSONException when the array is empty or its first
                    // entry is not an object; the catch then reports the message through doOnError
                    // and returns, so no result is delivered.
                    obj = com.elriren.app.object.Number.valueOf(response.getJSONObject(0), "IsValidQRCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    doOnError(e.getMessage());
                    return;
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
        r.setCheckLogout(false);
        AppController.getInstance().addToRequestQueue(r);

    }
}
