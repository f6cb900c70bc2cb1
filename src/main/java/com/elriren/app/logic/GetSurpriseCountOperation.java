/*
 * Asks the server for the current user's surprise count, sending "Guest" as the user id when
 * access is not valid. The count is read from the SurpriseCount field of the first reply object
 * and delivered as a Number.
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

public class GetSurpriseCountOperation extends Operation {

	public GetSurpriseCountOperation(Context context) {
		super(context);
	}

	@Override
	public void build() {
		setOperation("G26");
		setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				Number number = null;
				// If the array is empty or its first entry is not an object, getJSONObject throws.
				// The exception is printed and the listener gets null through the complete
				// callback rather than through onError.
				try {
					number = Number.valueOf(response.getJSONObject(0), "SurpriseCount");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				doOnExecuteComplete(number);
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
