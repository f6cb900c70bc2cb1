/*
 * Sends one private message to the server. The caller stores a PrivateMessage with setParam, and
 * build then copies its reference, type, both participant ids, content and id into request
 * parameters, logs them and queues a JSONRequest. A JSON array reply is parsed into PrivateMessage
 * objects. An OperationResponse or an error message arrives through the request listener instead.
 * Each path ends in the matching Operation callback.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.PrivateMessage;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class PostPrivateMessageOperation extends Operation {
   private PrivateMessage param;

   public PostPrivateMessageOperation(Context context) {
      super(context);
   }

   /**
    * Overloads the inherited key/value setParam and must be called before build, because build
    * dereferences the stored message for every field.
    */
   public void setParam(PrivateMessage message) {
      param = message;
   }

   @Override
   public void build() {
     setOperation("P25");
     setParam("Reference", param.getItemReference());
     // The type enum is sent as the result of its valueOf() call, not as the enum object itself.
     setParam("MsgType", param.getType().valueOf());
     setParam("InitId", param.getInitId());
     setParam("ProviderId", param.getProviderId());
     setParam("Content", param.getContent());
     setParam("MsgId", param.getId());
     Util.log(getName(), getParams().toString());

     JSONRequest jsonRequest =
         new JSONRequest(null, this, new Response.Listener<JSONArray>() {
       @Override
       public void onResponse(JSONArray response) {
         // The whole array is converted, so the completion callback gets a list of messages on
         // this path and an OperationResponse on the other.
         ArrayList<PrivateMessage> results = PrivateMessage.valueOf(response);
         doOnExecuteComplete(results);
       }
     }, null);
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
     // Only queues the request, so build returns before any callback has run.
     AppController.getInstance().addToRequestQueue(jsonRequest);
   }
}
