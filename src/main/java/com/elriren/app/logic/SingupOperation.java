/*
 * Sends a new user profile to the server. setParam stores the UserProfile, and build copies its
 * contact, location, category, gender, purpose and language fields into parameters. It then picks
 * the CompRegNo value by user type, logs everything but the password, adds the password and queues
 * a JSONRequest. The result comes back as an OperationResponse or an error message through the
 * request listener.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.UserProfile;
import com.elriren.app.object.UserType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class SingupOperation extends Operation {
  UserProfile param;

  public SingupOperation(Context context) {
    super(context);
  }

  /**
   * Must be called before build, because build dereferences the stored profile for every
   * parameter.
   */
  public void setParam(UserProfile param) {
    this.param = param;
  }

  @Override
  public void build() {
    setOperation("P04");
    setParam("Email", param.getEmail());
    setParam("Comp", param.getCompany());
    setParam("Addr", param.getAddress());
    // Country and gender enums are sent through valueOf(), while type and language below are sent
    // through toString().
    setParam("Country", param.getCountry().valueOf());
    setParam("Area", param.getArea());
    setParam("Cat", param.getCategory());
    setParam("Contact", param.getContact());
    setParam("Nm", param.getNick());
    setParam("Gender", param.getGender().valueOf());
    setParam("AvatarUrl", param.getAvatarURL());
    setParam("Longtitude", param.getLng());
    setParam("Latitude", param.getLat());
    setParam("Purpose", param.getType().toString());
    setParam("Lang", param.getLanguage().toString());
    // basic users send their age in the registration number field
    if (param.getType() == UserType.BASIC) {
      setParam("CompRegNo", param.getAge());
    } else if (param.getType() == UserType.BUSINESS) {
      setParam("CompRegNo", param.getBusinessRegNo());
    }

    Util.log(getName(), getParams().toString());
    // added after logging so the password is not written to the log
    setParam("Pwd", param.getPassword());

    // No array parser is given, so only the request listener reports the outcome.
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
