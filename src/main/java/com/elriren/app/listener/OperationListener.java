/*
 * Callbacks around an Operation: onBeforeExecute answers with a boolean, then completion delivers
 * a response, an object or a list, or an error message.
 */
package com.elriren.app.listener;

import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;

import java.util.ArrayList;

public interface OperationListener {
	boolean onBeforeExecute(Operation source);
	void onExecuteComplete(Operation source, OperationResponse response);
	void onExecuteComplete(Operation source, Object result);
	void onExecuteComplete(Operation source, ArrayList<? extends Object> result);
	void onError(Operation source, String message);
}
