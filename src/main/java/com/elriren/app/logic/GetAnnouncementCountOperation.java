/*
 * Asks the server for a count for the current user, or Guest, under operation code G59. The count
 * is delivered as a Number read from the TipsCount field of the first reply object.
 * OperationResponse results and errors go through the request listener, as in the other
 * operations.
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

public class GetAnnouncementCountOperation extends Operation {
	public GetAnnouncementCountOperation(Context context) {
		super(context);		
	}

	public void build() {
		this.setOperation("G59");
		this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					Number result = null;
					
					// If the array is empty or its first entry is not an object, getJSONObject
					// throws JSONException, the trace is printed and completion still fires with a
					// null result.
					try {
						result = Number.valueOf(response.getJSONObject(0), "TipsCount");
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					
					GetAnnouncementCountOperation.this.doOnExecuteComplete(result);
		        }
		},null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				GetAnnouncementCountOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				GetAnnouncementCountOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
