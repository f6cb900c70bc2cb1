/*
 * Loads the event menu entries for the preferred language and the current user, or Guest, under
 * operation code G92 and delivers them as a list of EventMenu objects. OperationResponse results
 * and errors arrive through the request listener. No state is kept between builds, so each call
 * repeats the same request with the same three params.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.EventMenu;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetEventMenuOperation extends Operation {
	public GetEventMenuOperation(Context context) {
		super(context);		
	}

	public void build() {
		this.setOperation("G92");
		this.setParam("LangType", AppController.getInstance().getPreference().getLanguage().toString());		
		// PageId is fixed at 1 on every call, and there is no setter to ask for another page.
		this.setParam("PageId", 1);
		this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");		
		
		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					ArrayList<EventMenu> results = EventMenu.valueOf(response);
					GetEventMenuOperation.this.doOnExecuteComplete(results);
		        }
		},null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				GetEventMenuOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				GetEventMenuOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
