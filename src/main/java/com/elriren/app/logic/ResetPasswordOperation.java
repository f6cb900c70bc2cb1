/*
 * Sends the stored email address as the only parameter under a fixed operation code, logs it and
 * queues a JSONRequest. The outcome reaches the caller only through the request listener, as an
 * OperationResponse passed to doOnExecuteComplete or an error message passed to doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class ResetPasswordOperation extends Operation {
  /**
   * Starts empty, so calling build without setEmail sends an empty Email parameter.
   */
  private String email = "";

  public ResetPasswordOperation(Context context) {
    super(context);
  }

  public void setEmail(String param) {
    email = param;
  }

  @Override
  public void build() {
    setOperation("P14");
    setParam("Email", email);
    Util.log(getName(), getParams().toString());

    // With no array listener, results arrive only through the request listener set below.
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
