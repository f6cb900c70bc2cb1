/*
 * Requests the festival list for the current language and user and delivers it as a list of
 * Festival objects. build sets the operation code and parameters, logs them, then queues a
 * JSONRequest on the application's request queue. The outcome arrives later through callbacks, not
 * as a return value.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Festival;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetFestivalListOperation extends Operation {

	public GetFestivalListOperation(Context context) {
		super(context);
	}

	@Override
	public void build() {
		setOperation("G93");
		setParam("LangType", AppController.getInstance().getPreference()
				.getLanguage().toString());
		// When the stored access is not valid, the literal "Guest" is sent in place of a user id.
		setParam("UserId", AppController.getInstance().getAccess().isValid() ? 
				AppController.getInstance().getAccess().getUserId() : "Guest");
		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						// The whole response array is converted at once, with no check for an
						// empty array.
						ArrayList<Festival> results = Festival.valueOf(response);

						doOnExecuteComplete(results);

					}
				}, null);
		// OperationResponse results skip the parsing above and go straight to doOnExecuteComplete,
		// so its callers may receive either a Festival list or an OperationResponse; error
		// messages go to doOnError.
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

		// build returns right after queuing, and results come later through the listeners above.
		AppController.getInstance().addToRequestQueue(jsonRequest);
	}

}
