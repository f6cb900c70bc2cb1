/*
 * Tells the server the current user is logging out. The shared Access is cleared only once a
 * response arrives; an error leaves Access untouched and passes the message to the listener.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class LogoutOperation extends Operation {

	public LogoutOperation(Context context) {
		super(context);
	}

	@Override
	public void build() {
		setOperation("P09");
		// Sends the stored user id as is, with no "Guest" fallback.
		setParam("UserId", AppController.getInstance().getAccess().getUserId());

		Util.log(getName(), getParams().toString());

		// No array listener is given, so the result arrives only through the request listener as
		// an OperationResponse.
		JSONRequest jsonRequest = new JSONRequest(null, this, null, null);

		jsonRequest.setRequestListener(new JSONRequestListener() {

			@Override
			public void onResponse(JSONRequest request, OperationResponse operationResponse) {
				AppController.getInstance().getAccess().clear();
				doOnExecuteComplete(operationResponse);
			}

			@Override
			public void onError(JSONRequest request, String message) {
				doOnError(message);
			}
		});

		jsonRequest.setCheckLogout(false);
		AppController.getInstance().addToRequestQueue(jsonRequest);
	}

}
