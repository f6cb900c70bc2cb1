/*
 * Fetches a user profile for the id given through setUserId. When the reply holds a profile, the
 * code saves it and copies it into the shared Access, which is then saved, before notifying the
 * listener. Access is updated from the returned profile whichever user id was requested.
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

public class GetUserProfileOperation extends Operation {

	/**
	 * Defaults to empty; setUserId must be called before execute because build reads this field
	 * only then.
	 */
	private String userId = "";

	public GetUserProfileOperation(Context context) {
		super(context);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	protected void build() {
		setOperation("G01");
		setParam("UserId", userId);

		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				UserProfile profile = null;
				ArrayList<UserProfile> list = UserProfile.valueOf(response);
				if (list.size() != 0) {
					profile = list.get(0);
					// The profile save and the Access update and save have all returned before the
					// listener runs.
					profile.save();

					Access access = AppController.getInstance().getAccess();
					access.fromUserProfile(profile);
					access.save();
				}
				// If the reply holds no profile, the listener gets null and nothing is saved or
				// copied.
				doOnExecuteComplete(profile);
			}
		}, null);

		jsonRequest.setRequestListener(new JSONRequestListener() {

			@Override
			public void onResponse(JSONRequest request, OperationResponse operationResponse) {
				doOnExecuteComplete(operationResponse);
			}

			@Override
			public void onError(JSONRequest request, String message) {
				doOnError(message);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}

}
