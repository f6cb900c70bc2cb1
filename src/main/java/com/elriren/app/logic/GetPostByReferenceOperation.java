/*
 * Loads a single post by its reference. setReference supplies the post to fetch, and setUserId can
 * replace the default user id before build. build sends both values, logs them and queues a
 * JSONRequest. The first parsed Post, or null, is delivered through doOnExecuteComplete.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetPostByReferenceOperation extends Operation {

	private String reference;
	/**
	 * Set from the stored access at construction, so if the login state changes before build, the
	 * earlier value is still sent unless setUserId is called.
	 */
	private String userId;

	public GetPostByReferenceOperation(Context context) {
		super(context);
		reference = "";

		// if don't set the userId in the outer class, then it be setup here
		userId = AppController.getInstance().getAccess().isValid() ? AppController
				.getInstance().getAccess().getUserId() : "Guest";
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void build() {
		setOperation("G25");
		setParam("Reference", reference);
		setParam("UserId", userId);
		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						ArrayList<Post> results = Post.valueOf(response);
						// An empty response completes with null, so callers must check before
						// using the post.
						Post result = null;

						if (results.size() != 0) {
							result = results.get(0);
						}

						doOnExecuteComplete(result);
					}
				}, null);
		jsonRequest.setRequestListener(new JSONRequestListener() {

			@Override
			public void onResponse(JSONRequest request,
					OperationResponse response) {
				doOnExecuteComplete(response);
			}

			@Override
			public void onError(JSONRequest request, String message) {
				doOnError(message);

			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
