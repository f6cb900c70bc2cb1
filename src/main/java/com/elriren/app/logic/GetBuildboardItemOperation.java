/*
 * Requests the BuildboardItem entries for the user's preferred language under operation code G107,
 * sending no user id, and passes the parsed list to doOnExecuteComplete. OperationResponse results
 * and errors take the request listener path. The request has no per-instance state, so build can
 * be called repeatedly and each call queues a fresh, identical request.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.BuildboardItem;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetBuildboardItemOperation extends Operation {
	public GetBuildboardItemOperation(Context context) {
		super(context);		
	}

	public void build() {
		this.setOperation("G107");
		// Language is the only parameter, and the enum's toString form is what the server
		// receives.
		this.setParam("LangType", AppController.getInstance().getPreference().getLanguage().toString());		

		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					ArrayList<BuildboardItem> results = BuildboardItem.valueOf(response);
					GetBuildboardItemOperation.this.doOnExecuteComplete(results);					
		        }
		},null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				GetBuildboardItemOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				GetBuildboardItemOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
