/*
 * Callbacks for a JSONRequest: an OperationResponse on success, or a message on error.
 */
package com.elriren.app.listener;

import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;

public interface JSONRequestListener {
	
	public void onResponse(JSONRequest request, OperationResponse response);
	
	public void onError(JSONRequest request, String message);

}
