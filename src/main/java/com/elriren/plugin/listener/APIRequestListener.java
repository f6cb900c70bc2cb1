/*
 * Callback contract for an APIRequest: onResponse receives its OperationResponse, and onError
 * receives a failure message string.
 */
package com.elriren.plugin.listener;

import com.elriren.plugin.access.APIRequest;
import com.elriren.plugin.access.OperationResponse;

public interface APIRequestListener {

    public void onResponse(APIRequest request, OperationResponse result);
    public void onError(APIRequest request, String error);
}
