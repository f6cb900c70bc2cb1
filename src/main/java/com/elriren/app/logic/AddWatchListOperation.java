/*
 * Queues one request with operation code P16, the same code the follow-list operation uses,
 * carrying a reference and the current user id. The reply or error is relayed through the base
 * class callbacks, and the reference must be set before build is called.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class AddWatchListOperation extends Operation {
	private String reference = "";
	
	public AddWatchListOperation(Context context) {
		super(context);		
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
	
	public void build() {
		this.setOperation("P16");
		this.setParam("Reference", this.reference);		
		// There is no Guest fallback here: the user id is read whether or not the access is valid.
		this.setParam("UserId", AppController.getInstance().getAccess().getUserId());

		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, null, null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				AddWatchListOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				AddWatchListOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
