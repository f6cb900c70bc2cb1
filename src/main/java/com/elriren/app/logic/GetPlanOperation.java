/*
 * Fetches the plans for the current user in the preferred language and delivers them as a list of
 * Plan objects. build sets UserId from the profile and LangType from the preferences, logs the
 * parameters and queues a JSONRequest. Parsed results, a ready OperationResponse or an error
 * message come back through the inherited completion and error handlers.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Plan;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetPlanOperation extends Operation {

	public GetPlanOperation(Context context) {
		super(context);
	}

	@Override
	public void build() {
		setOperation("G69");
		// This reads the user id from the profile and has no "Guest" fallback, unlike most
		// operations here.
		setParam("UserId", AppController.getInstance().getProfile().getUserId());
		setParam("LangType", AppController.getInstance().getPreference()
				.getLanguage().toString());
		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						// The whole array is passed on with no check for an empty response.
						ArrayList<Plan> results = Plan.valueOf(response);

						doOnExecuteComplete(results);

					}
				}, null);
		jsonRequest.setRequestListener(new JSONRequestListener() {

			@Override
			public void onResponse(JSONRequest request,
					OperationResponse response) {
				doOnExecuteComplete(response);
			}

			@Override
			public void onError(JSONRequest request, String message) {
				doOnError(message);

			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}

}
