/*
 * Fetches announcement notification entries for the current user, or Guest when access is not
 * valid, in the user's preferred language using operation code G52. The JSONArray reply is
 * converted as a whole into AnnouncementNotification objects and passed on unfiltered.
 * OperationResponse results and errors go through the request listener. Each build sets the same
 * three values, so the instance can be built again without any reset.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.AnnouncementNotification;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetAnnouncementNotifyOperation extends Operation {
	public GetAnnouncementNotifyOperation(Context context) {
		super(context);		
	}

	public void build() {
		this.setOperation("G52");
		this.setParam("LangType", AppController.getInstance().getPreference().getLanguage().toString());
		this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					// No paging state is kept, so every build asks for the same data again with
					// the same parameters.
					ArrayList<AnnouncementNotification> results = AnnouncementNotification.valueOf(response);
					GetAnnouncementNotifyOperation.this.doOnExecuteComplete(results);
		        }
		},null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				GetAnnouncementNotifyOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				GetAnnouncementNotifyOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
