/*
 * Requests a single announcement by numeric id, sent as TipsId, in the user's preferred language
 * and delivers it, or null, through doOnExecuteComplete. The parsed reply is a list, of which only
 * the first element is kept and any further elements are dropped. OperationResponse results and
 * errors arrive through the request listener instead.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Announcement;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetAnnouncementByIdOperation extends Operation {
	/**
	 * Defaults to 0, which is sent as is if setId is not called before build.
	 */
	private int id = 0;
	public GetAnnouncementByIdOperation(Context context) {
		super(context);		
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void build() {
		this.setOperation("G77");
		this.setParam("TipsId", this.id);
		this.setParam("LangType", AppController.getInstance().getPreference().getLanguage().toString());

		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					ArrayList<Announcement> results = Announcement.valueOf(response);
					
					Announcement result = null;					
					// An empty array yields null rather than an exception, so completion handlers
					// must accept a null result.
					if(results.size() != 0) {
						result = results.get(0);
					}
					
					GetAnnouncementByIdOperation.this.doOnExecuteComplete(result);
		        }
		},null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				GetAnnouncementByIdOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				GetAnnouncementByIdOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
