/*
 * Requests a plan upgrade for the current user and syncs local state with the result. build()
 * sends only the user id. The typed listener parses the reply into UserProfile objects, saves the
 * first one, copies it into the shared Access object and saves that too, so later code that reads
 * Access sees the upgraded profile. The result, or null on an empty reply, goes to
 * doOnExecuteComplete.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Access;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.UserProfile;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class UpgradePlanOperation extends Operation {

    public UpgradePlanOperation(Context context) {
        super(context);
    }

    @Override
    public void build() {
        setOperation("P39");

        // Without valid access the request is sent for "Guest".
        setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

        Util.log(getName(), getParams().toString());

        JSONRequest r = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                ArrayList<UserProfile> list = UserProfile.valueOf(response);

                UserProfile userProfile = null;
                if (list.size() != 0) {
                    userProfile = list.get(0);
                    userProfile.save();

                    // The profile is saved first, then Access is rebuilt from the same object; an
                    // empty reply leaves both untouched.
                    Access access = AppController.getInstance().getAccess();
                    access.fromUserProfile(userProfile);
                    access.save();
                }

                doOnExecuteComplete(userProfile);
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
        AppController.getInstance().addToRequestQueue(r);

    }

}
