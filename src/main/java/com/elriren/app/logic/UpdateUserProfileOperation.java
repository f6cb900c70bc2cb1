/*
 * Pushes an edited user profile to the server and stores the profile it sends back. The caller
 * must call setParam before build(), since every parameter is read from that profile. The typed
 * JSONArray listener parses the reply into UserProfile objects, saves the first one and passes it
 * on through doOnExecuteComplete, while the generic listener forwards any OperationResponse or
 * error message.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.UserProfile;
import com.elriren.app.object.UserType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class UpdateUserProfileOperation extends Operation {

    /**
     * Must be non-null when build() runs; each getter call on it fills one parameter.
     */
    UserProfile param;

    public UpdateUserProfileOperation(Context context) {
        super(context);
    }

    public void setParam(UserProfile param) {
        this.param = param;
    }

    @Override
    public void build() {
        setOperation("P06");

        setParam("UserId", param.getUserId());
        setParam("Pwd", param.getPassword());
        setParam("Comp", param.getCompany());
        setParam("Addr", param.getAddress());
        setParam("Country", param.getCountry().valueOf());
        setParam("Area", param.getArea());
        setParam("Cat", param.getCategory());
        setParam("Contact", param.getContact());
        setParam("Nm", param.getNick());
        setParam("Gender", param.getGender().valueOf());
        setParam("AvatarUrl", param.getAvatarURL());
        setParam("Longtitude", param.getLng());
        setParam("Latitude", param.getLat());
        setParam("Purpose", param.getType().toString());
        setParam("Lang", param.getLanguage().toString());
        // CompRegNo carries the age for BASIC users and the business registration number for
        // BUSINESS users; for any other type it is not sent at all.
        if(param.getType() == UserType.BASIC) {
            setParam("CompRegNo", param.getAge());
        } else if(param.getType() == UserType.BUSINESS) {
            setParam("CompRegNo", param.getBusinessRegNo());
        }

        // Logs only the user id, not the parameter map, which includes the password.
        Util.log(getName(), "UserId=" + param.getUserId());

        JSONRequest r = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                ArrayList<UserProfile> list = UserProfile.valueOf(response);

                UserProfile userProfile = null;
                // An empty reply skips saving and delivers null, so listeners must handle a null
                // profile.
                if (list.size() != 0) {
                    userProfile = list.get(0);
                    userProfile.save();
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
