/*
 * Callback contract around an Operation: a boolean-returning hook before it runs, three
 * onExecuteComplete overloads for a plain object, an OperationResponse or a list result, and an
 * error callback with a message string.
 */
package com.elriren.plugin.listener;

import com.elriren.plugin.access.Operation;
import com.elriren.plugin.access.OperationResponse;

import java.util.ArrayList;

public interface OperationListener {
    public boolean onBeforeExecute(Operation operation);
    public void onExecuteComplete(Operation operation, Object result);
    public void onExecuteComplete(Operation operation, OperationResponse response);
    public void onExecuteComplete(Operation operation, ArrayList<? extends Object>result);
    public void onError(Operation operation, String errorMsg);
}
