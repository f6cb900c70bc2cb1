/*
 * Sends one post reference, together with the current user's id or Guest, under a fixed operation
 * code, logs the parameters and queues a JSONRequest. The outcome returns only through the request
 * listener, as an OperationResponse forwarded to doOnExecuteComplete or an error message forwarded
 * to doOnError.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class TogglePostAvailabilityOperation extends Operation {
   /**
    * Empty by default; build sends whatever is stored, so setReference has to run first.
    */
   private String reference = "";
   
   public TogglePostAvailabilityOperation(Context context) {
      super(context);
   }
   
   public void setReference(String param) {
      reference = param;
   }
   
   @Override
   public void build() {
     setOperation("P19");
     setParam("Reference", reference);
     // Without valid access the literal Guest is sent as the user id.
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
