/*
 * Looks up a single Followed record by country and name for the current user. Callers set the
 * country, and normally the name, before build. build turns these fields into request parameters,
 * logs them and queues a JSONRequest. The first parsed record, or null, is delivered through
 * doOnExecuteComplete.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Country;
import com.elriren.app.object.Followed;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetFollowByInvite extends Operation {

	/**
	 * Required before build, which calls toString on it and so throws NullPointerException if
	 * setCountry was never called.
	 */
	private Country country;
	private String name;

	public GetFollowByInvite(Context context) {
		super(context);
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void build() {
		setOperation("G115");
		setParam("CountryType", country.toString());
		setParam("Name", name);
		setParam("UserId",
				AppController.getInstance().getAccess().isValid() ? AppController
						.getInstance().getAccess().getUserId() : "Guest");
		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						ArrayList<Followed> results = Followed
								.valueOf(response);
						// Only the first record is used, and an empty response completes with null
						// rather than an error, so callers must check for null.
						Followed result = null;

						if (results.size() != 0) {
							result = results.get(0);
						}

						doOnExecuteComplete(result);

					}
				}, null);
		// A ready OperationResponse bypasses the Followed parsing and goes directly to the
		// completion handler, while error messages go to doOnError.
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
