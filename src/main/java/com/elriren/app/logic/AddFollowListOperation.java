/*
 * Queues one request with operation code P16 that carries a reference and a user id, then hands
 * the server's OperationResponse to doOnExecuteComplete or its error message to doOnError. The
 * reference must be set before build, since build copies it into the params and enqueues
 * immediately.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class AddFollowListOperation extends Operation {
	private String reference = "";
	
	public AddFollowListOperation(Context context) {
		super(context);		
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
	
	public void build() {
		this.setOperation("P16");
		this.setParam("Reference", this.reference);		
		// A user without valid access is sent as the literal "Guest" instead of an id, because
		// getUserId is only read when the access is valid.
		this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, null, null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				AddFollowListOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				AddFollowListOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
