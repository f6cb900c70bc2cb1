/*
 * Loads the current user's info in the preferred language, sending "Guest" as the user id when
 * access is not valid. Only the first parsed UserInfo of the reply is passed to the listener.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.UserInfo;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetUserInfoOperation extends Operation {

	public GetUserInfoOperation(Context context) {
		super(context);
	}

	@Override
	public void build() {
		setOperation("G114");
		// The language preference is sent in its toString form.
		setParam("LangType", AppController.getInstance().getPreference().getLanguage().toString());
		setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				UserInfo info = null;
				ArrayList<UserInfo> list = UserInfo.valueOf(response);
				// An empty reply reaches the listener as a null result through the complete
				// callback, not as an error, so listeners must check for null.
				if (list.size() != 0) {
					info = list.get(0);
				}
				doOnExecuteComplete(info);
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
