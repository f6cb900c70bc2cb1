/*
 * Sends a request tagged with the current user's id under a fixed operation code, logs the
 * parameters and queues a JSONRequest. No array parser is given, so the caller only receives the
 * outcome as an OperationResponse or an error message through the request listener, which forwards
 * it to doOnExecuteComplete or doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class RequestVerifyOperation extends Operation {
  public RequestVerifyOperation(Context context) {
    super(context);
  }

  @Override
  public void build() {
    setOperation("P32");
    // Without valid access the literal Guest is sent in place of a user id.
    setParam(
        "UserId",
        AppController.getInstance().getAccess().isValid() ? AppController.getInstance()
            .getAccess().getUserId() : "Guest");

    Util.log(getName(), getParams().toString());

    JSONRequest jsonRequest = new JSONRequest(null, this, null, null);
    jsonRequest.setRequestListener(new JSONRequestListener() {
      @Override
      public void onResponse(JSONRequest jsonRequest, OperationResponse response) {
        doOnExecuteComplete(response);
      }

      @Override
      public void onError(JSONRequest jsonRequest, String message) {
        doOnError(message);
      }
    });
    AppController.getInstance().addToRequestQueue(jsonRequest);
  }
}
