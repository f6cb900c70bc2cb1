/*
 * Sends profile data from a Facebook sign-in to the server. A returned profile signs the user in
 * locally: the code saves it, copies it into the shared Access, saves that, and adds the email to
 * login history before notifying the listener. The setters must be called before execute because
 * build reads the fields only then. Unset fields go out as empty strings, and the gender goes out
 * as the UNKNOWN value.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Access;
import com.elriren.app.object.Gender;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.UserProfile;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GrantFacebookOperation extends Operation {

	private String email = "";
	private String name = "";
	/**
	 * Sent as the result of the Gender instance method valueOf(), not through
	 * Enum.valueOf(String).
	 */
	private Gender gender = Gender.UNKNOWN;
	private String avatarUrl = "";
	private String id = "";

	public GrantFacebookOperation(Context context) {
		super(context);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setId(String id) {
		this.id = id;
	}
	@Override
	public void build() {
		setOperation("P31");
		setParam("Email", email);
		setParam("Nm", name);
		setParam("Gender", gender.valueOf());
		setParam("AvatarUrl", avatarUrl);
		// The id set through setId is sent under the PassCode key.
		setParam("PassCode", id);

		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				UserProfile profile = null;
				ArrayList<UserProfile> list = UserProfile.valueOf(response);
				if (list.size() != 0) {
					profile = list.get(0);
					profile.save();

					Access access = AppController.getInstance().getAccess();
					access.fromUserProfile(profile);
					access.save();

					// The history entry uses the email in the server's profile, which need not
					// match the email field sent.
					AppController.getInstance().getPreference().addLoginHistory(profile.getEmail());
				}
				// An empty reply gives the listener null and leaves Access and history unchanged.
				doOnExecuteComplete(profile);
			}
		}, null);

		jsonRequest.setRequestListener(new JSONRequestListener() {

			@Override
			public void onResponse(JSONRequest request, OperationResponse operationResponse) {
				doOnExecuteComplete(operationResponse);
			}

			@Override
			public void onError(JSONRequest request, String message) {
				doOnError(message);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}

}
