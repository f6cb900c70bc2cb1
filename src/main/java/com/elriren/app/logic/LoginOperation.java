/*
 * Signs a user in with email and password. Only the first profile in the reply is used: it is
 * saved, copied into the shared Access, saved again through Access, and its email is added to
 * login history before the listener receives it. An empty reply leaves local state unchanged and
 * gives the listener null.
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

public class LoginOperation extends Operation {

	private String email = "";
	private String password = "";

	public LoginOperation(Context context) {
		super(context);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void build() {
		setOperation("P08");
		setParam("Email", email);

		// Logged before the password is added so it never reaches the log
		Util.log(getName(), getParams().toString());

		// The password is only in the params handed to the request, not in the logged string.
		setParam("Pwd", password);

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				UserProfile profile = null;
				ArrayList<UserProfile> list = UserProfile.valueOf(response);
				if (list.size() != 0) {
					profile = list.get(0);
					profile.save();

					Access access = AppController.getInstance().getAccess();
					access.fromUserProfile(profile);
					access.save();

					// Login history records the email returned by the server, not the field sent.
					AppController.getInstance().getPreference().addLoginHistory(profile.getEmail());
				}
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

		// The logout check is turned off for this request, as LogoutOperation also does.
		jsonRequest.setCheckLogout(false);
		AppController.getInstance().addToRequestQueue(jsonRequest);
	}

}
