/*
 * Pages through the user's followed list and keeps its paging state on the instance between calls.
 * Each build sends the current page index and page size. After a non-empty page, the response
 * listener stores the first record's search id and advances the page, so the next build on the
 * same instance asks for the following page of that search.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Followed;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetFollowedListOperation extends Operation {

	/**
	 * Empty until the first non-empty page arrives; after that it is sent with every later request
	 * from this instance.
	 */
	private String searchId;
	private int page;
	private int recordPerPage;

	public GetFollowedListOperation(Context context) {
		super(context);
		searchId = "";
		page = 0;
		// The page size defaults to 10 unless setRecordPerPage is called before build.
		recordPerPage = 10;
	}

	public void setRecordPerPage(int recordPerPage) {
		this.recordPerPage = recordPerPage;
	}

	@Override
	public void build() {
		setOperation("G79");
		setParam("PageIndex", page);
		setParam("MaxRecord", recordPerPage);
		setParam("UserId", AppController.getInstance().getAccess().isValid() ? 
				AppController.getInstance().getAccess().getUserId() : "Guest");

		// Example: the first build sends PageIndex 0 with no SearchId. If 10 records come back
		// carrying search id S, page becomes 1, and the next build sends PageIndex 1 with SearchId
		// S.
		if (!searchId.trim().equals("")) {
			setParam("SearchId", searchId);
			setParam("PageIndex", page);
		}

		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						ArrayList<Followed> results = Followed
								.valueOf(response);

						// An empty page leaves searchId and page unchanged, so building again
						// repeats the same request.
						if (results.size() > 0) {
							searchId = results.get(0).getSearchId();
							page++;
						}

						doOnExecuteComplete(results);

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
