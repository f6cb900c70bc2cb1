/*
 * Sends a serial, a price id and the current user's id, then a security code, under a fixed
 * operation code, and queues a JSONRequest. The setters must be called before build, since build
 * reads the fields as they are at that moment. The outcome returns only through the request
 * listener, as an OperationResponse or an error message.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class TopupOperation extends Operation {
   private String serial = "";
   private String securityCode = "";
   /**
    * Defaults to 0, which is what PriceId sends if setPriceId is never called.
    */
   private int priceId = 0;
   
   public TopupOperation(Context context) {
      super(context);
   }
   
   public void setSerial(String param) {
      serial = param;
   }
   
   public void setSecurityCode(String param) {
      securityCode = param;
   }
   
   public void setPriceId(int param) {
      priceId = param;
   }
   
   @Override
   public void build() {
     setOperation("P33");
     setParam("Serial", serial);
     setParam("PriceId", priceId);
     // Without valid access the literal Guest is sent as the user id.
     setParam(
         "UserId",
         AppController.getInstance().getAccess().isValid() ? AppController.getInstance()
             .getAccess().getUserId() : "Guest");

     Util.log(getName(), getParams().toString());
     // added after logging so the security code is not written to the log
     setParam("Security", securityCode);

     // No array parser is passed, so the request listener below is the only way results reach the
     // caller.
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
