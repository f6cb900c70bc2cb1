/*
 * Asks for the current user's watch list count, sending "Guest" as the user id when access is not
 * valid. The count is read from the WishListCount field of the first reply object and delivered as
 * a Number.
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

public class GetWatchListCountOperation extends Operation {

	public GetWatchListCountOperation(Context context) {
		super(context);
	}

	@Override
	public void build() {
		setOperation("G57");
		setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				Number number = null;
				// An empty array, or a first entry that is not an object, makes getJSONObject
				// throw. The exception is printed and the listener receives null through the
				// complete callback, not through onError.
				try {
					number = Number.valueOf(response.getJSONObject(0), "WishListCount");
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
