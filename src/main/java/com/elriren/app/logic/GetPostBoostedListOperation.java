/*
 * Fetches the boosted items of a post identified by its reference and delivers them as a list of
 * PostBoostedItem. setReference supplies the reference before build. build adds it with the
 * UserId, which falls back to "Guest", then logs the parameters and queues a JSONRequest. Results
 * go through doOnExecuteComplete and errors through doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.PostBoostedItem;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetPostBoostedListOperation extends Operation {

	private String reference;

	public GetPostBoostedListOperation(Context context) {
		super(context);
		// Defaults to an empty string, so a build without setReference sends an empty Reference.
		reference = "";
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	@Override
	public void build() {
		setOperation("G31");
		setParam("Reference", reference);
		setParam("UserId",
				AppController.getInstance().getAccess().isValid() ? AppController
						.getInstance().getAccess().getUserId() : "Guest");
		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						// Stays null if getJSONObject throws JSONException, which happens when the
						// array is empty or its first element is not an object. The exception is
						// only printed, and the operation completes with null rather than calling
						// doOnError.
						ArrayList<PostBoostedItem> result = null;

						// the boosted items are read from the first object of the response
						try {
							result = PostBoostedItem.valueOf(response.getJSONObject(0));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						doOnExecuteComplete(result);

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
