/*
 * Looks up one plugin by its numeric id, localized to the preferred language. Callers set the id
 * through setId before build. build sends Id, LangType and UserId, logs them and queues a
 * JSONRequest. The response is parsed into Plugin objects, and only the first of them is
 * delivered.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Plugin;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetPluginByIdOperation extends Operation {

	/**
	 * An int field, so it is 0 when setId has not been called, and build then requests id 0.
	 */
	private int id;

	public GetPluginByIdOperation(Context context) {
		super(context);
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void build() {
		setOperation("G103");
		setParam("Id", id);
		setParam("LangType", AppController.getInstance().getPreference()
				.getLanguage().toString());
		setParam("UserId",
				AppController.getInstance().getAccess().isValid() ? AppController
						.getInstance().getAccess().getUserId() : "Guest");
		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						ArrayList<Plugin> results = Plugin.valueOf(response);
						// Stays null when the response parses to no plugins, so callers receive
						// null and not an error.
						Plugin result = null;

						if (results.size() != 0) {
							result = results.get(0);
						}

						doOnExecuteComplete(result);

					}
				}, null);
		// OperationResponse results go directly to the completion handler without Plugin parsing,
		// and error messages go to doOnError.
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
