/*
 * Sends a post reference, the current user's id and a numbered pair of RankType and Package
 * parameters for each boost selection that has a rank type. It logs the result and queues a
 * JSONRequest. The selections and reference must be set before build. The outcome returns only
 * through the request listener, as an OperationResponse or an error message.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.BoostSelection;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class UpdateBoostRankOperation extends Operation {
    private String reference = "";
    /**
     * Must be set before build, which reads its length directly; build would throw if the array
     * were still null.
     */
    private BoostSelection[] boostSelections;

    public UpdateBoostRankOperation(Context context) {
        super(context);
    }

    public void setReference(String param) {
        reference = param;
    }

    public void setBoostSelections(BoostSelection[] param) {
        boostSelections = param;
    }

    @Override
    public void build() {
        setOperation("P03");
        setParam("Reference", reference);
        setParam(
            "UserId",
            AppController.getInstance().getAccess().isValid() ? AppController.getInstance()
                .getAccess().getUserId() : "Guest");
        // only selections with a rank type are sent, numbered from 1
        for (int i = 0; i < boostSelections.length; i++) {
            // Numbers follow array positions, not a count of sent pairs: rank types 2, 0 and 3
            // send RankType1/Package1 and RankType3/Package3, and no RankType2.
            if (boostSelections[i].getRankType() != 0) {
                setParam("RankType" + (i + 1), boostSelections[i].getRankType());
                setParam("Package" + (i + 1), boostSelections[i].getPackageId());
            }
        }

        // Logged after the loop, so the log shows every selection pair that will be sent.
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
