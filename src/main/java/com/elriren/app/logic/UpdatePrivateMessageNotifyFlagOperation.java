/*
 * Sends a message id and a provider flag, encoded as 1 or 0, under a fixed operation code, logs
 * them and queues a JSONRequest. Unlike most of these requests, no user id is included. The
 * outcome returns only through the request listener, as an OperationResponse or an error message.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class UpdatePrivateMessageNotifyFlagOperation extends Operation {
   private int msgId = 0;
   /**
    * Defaults to false, so IsProvider is sent as 0 unless setIsProvider is called with true.
    */
   private boolean isProvider;

   public UpdatePrivateMessageNotifyFlagOperation(Context context) {
      super(context);
   }

   public void setMsgId(int id) {
      msgId = id;
   }

   /**
    * The Boolean argument is unboxed on assignment, so passing null throws a NullPointerException
    * here.
    */
   public void setIsProvider(Boolean flag) {
      isProvider = flag;
   }

   @Override
   public void build() {
     setOperation("P27");
     setParam("MsgId", msgId);
     setParam("IsProvider", isProvider?1:0);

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
