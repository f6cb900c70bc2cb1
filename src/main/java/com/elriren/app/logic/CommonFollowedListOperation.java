/*
 * Fetches followed entries page by page from caller-supplied parameters and keeps paging state
 * between calls. Each build copies the supplied name/value pairs and adds the user id, or Guest.
 * Once a page has come back, it also sends the returned SearchId and the next PageIndex. A
 * JSONArray reply becomes a list of Followed objects, while an OperationResponse or an error goes
 * through the request listener. Calling build again on the same instance asks for the following
 * page.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Followed;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationParam;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class CommonFollowedListOperation extends Operation {
	/**
	 * Must be set before build; the loop reads its size and a null list throws a
	 * NullPointerException there.
	 */
	private ArrayList<OperationParam> operationParam = null;
	private String searchId = "";
	private int page = 0;
	
	public CommonFollowedListOperation(Context context) {
		super(context);		
	}

	public void setOperationParam(ArrayList<OperationParam> operationParam) {
		this.operationParam = operationParam;
	}

	public void build() {
		for(int i = 0; i < this.operationParam.size(); i++) {
			this.setParam(this.operationParam.get(i).name, this.operationParam.get(i).value);
		}
		this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");				
		
		if(!this.searchId.trim().equals("")) {
			this.setParam("SearchId", this.searchId);
			this.setParam("PageIndex", this.page);
		}
		
		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					ArrayList<Followed> results = Followed.valueOf(response);
					
					if(results.size() > 0) {
						// Example: a first reply with 5 items stores the first item's SearchId and
						// moves page from 0 to 1, so the next build sends PageIndex 1; an empty
						// reply leaves both unchanged.
						CommonFollowedListOperation.this.searchId = results.get(0).getSearchId();
						CommonFollowedListOperation.this.page += 1;
					}
					
					CommonFollowedListOperation.this.doOnExecuteComplete(results);				
		        }
		},null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				CommonFollowedListOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				CommonFollowedListOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
