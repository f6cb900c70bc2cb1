/*
 * Queues one request with operation code P18 that carries a reference and the current user id,
 * then hands the server's OperationResponse to doOnExecuteComplete or its error message to
 * doOnError. Call setReference before build, because build reads the field at that moment and
 * enqueues the request at once.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class ActivatePostOperation extends Operation {
	/**
	 * Starts empty, so build sends an empty Reference if setReference was never called.
	 */
	private String reference = "";
	
	public ActivatePostOperation(Context context) {
		super(context);		
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void build() {
		this.setOperation("P18");
		this.setParam("Reference", this.reference);
		this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");
		
		Util.log(this.getName(), this.getParams().toString());
		
		JSONRequest jsonRequest = new JSONRequest(null, this, null, null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				ActivatePostOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				ActivatePostOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
