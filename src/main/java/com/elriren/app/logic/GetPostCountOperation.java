/*
 * Fetches the current user's post count as a Number read from the PostCount field of the first
 * response object. build sets the operation and the UserId, which falls back to "Guest" without
 * valid access, then logs them and queues a JSONRequest. Results and errors come back through the
 * inherited completion and error handlers.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.Number;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class GetPostCountOperation extends Operation {

	public GetPostCountOperation(Context context) {
		super(context);
	}

	@Override
	public void build() {
		setOperation("G23");
		setParam("UserId",
				AppController.getInstance().getAccess().isValid() ? AppController
						.getInstance().getAccess().getUserId() : "Guest");
		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						Number result = null;

						// getJSONObject(0) throws JSONException on an empty array or when the
						// first element is not an object. The exception is only printed, so the
						// operation completes with a null Number rather than an error.
						try {
							result = Number.valueOf(response.getJSONObject(0),
									"PostCount");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						doOnExecuteComplete(result);

					}
				}, null);
		// doOnExecuteComplete can thus receive a Number, null or an OperationResponse from this
		// operation.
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
