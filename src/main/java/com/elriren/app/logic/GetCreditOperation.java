/*
 * Reads the current user's credit record under operation code G33, sending the preferred language
 * and the user id, or Guest. Only the first object of the reply array is parsed into a Credit, and
 * any later entries are ignored. OperationResponse results and errors take the request listener
 * path instead of the parsing callback.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Credit;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class GetCreditOperation extends Operation {
	public GetCreditOperation(Context context) {
		super(context);		
	}

	public void build() {
		this.setOperation("G33");
		this.setParam("LangType", AppController.getInstance().getPreference().getLanguage().toString());		
		this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					Credit result = null;
					// An empty array or a non-object first entry makes getJSONObject throw; the
					// exception is printed and doOnExecuteComplete still runs with null, so
					// callers must handle a missing Credit.
					try {
						result = Credit.valueOf(response.getJSONObject(0));
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					GetCreditOperation.this.doOnExecuteComplete(result);
		        }
		},null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				GetCreditOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				GetCreditOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
