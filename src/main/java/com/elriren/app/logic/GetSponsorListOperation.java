/*
 * Fetches the sponsor list with a fixed type of 1 and category of 0, parses the array reply into
 * Sponsor objects and passes the list to the operation listener. Replies handled as an
 * OperationResponse, and error messages, reach the listener through the request listener instead.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Sponsor;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetSponsorListOperation extends Operation {

	public GetSponsorListOperation(Context context) {
		super(context);
	}

	@Override
	public void build() {
		setOperation("G13");
		setParam("Type", 1);
		setParam("Cat", 0);

		Util.log(getName(), getParams().toString());

		// The Volley listener receives the parsed array; the request listener below forwards
		// OperationResponse results and error messages.
		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {

				ArrayList<Sponsor> results = Sponsor.valueOf(response);
				doOnExecuteComplete(results);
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
