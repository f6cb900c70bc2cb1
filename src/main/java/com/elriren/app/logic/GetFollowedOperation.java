/*
 * Loads one followed entry by its FollowId for the current user and hands it to
 * doOnExecuteComplete. The id is set through setFollowId before build. build adds it and the
 * UserId as parameters, logs them and queues a JSONRequest, whose request listener forwards
 * OperationResponse results and error messages.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Followed;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetFollowedOperation extends Operation {

	private String followId;

	public GetFollowedOperation(Context context) {
		super(context);
		// Defaults to an empty string, so building without setFollowId sends an empty FollowId
		// rather than null.
		followId = "";
	}

	public void setFollowId(String followId) {
		this.followId = followId;
	}

	@Override
	public void build() {
		setOperation("G101");
		setParam("FollowId", followId);
		setParam("UserId", AppController.getInstance().getAccess().isValid() ? 
				AppController.getInstance().getAccess().getUserId() : "Guest");
		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						ArrayList<Followed> results = Followed
								.valueOf(response);
						// Only the first parsed record is kept, and an empty array completes with
						// null, which callers must handle.
						Followed result = null;

						if (results.size() != 0) {
							result = results.get(0);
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
