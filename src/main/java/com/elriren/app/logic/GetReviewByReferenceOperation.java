/*
 * Requests one page of reviews for a reference and hands the parsed list to the listener, keeping
 * paging state between calls. Each execute sends the current page index and the search id returned
 * by the previous reply. A parsed reply stores the first review's search id and, unless paging is
 * switched off, advances the page. Reusing one instance walks forward through pages, while a new
 * instance starts again at page 0 with an empty search id.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Review;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetReviewByReferenceOperation extends Operation {

	private String reference = "";
	/**
	 * Stays empty until a reply holds at least one review. Later requests send it back so the
	 * server continues the same search.
	 */
	private String searchId = "";
	private String userId = "";
	/**
	 * Zero-based index sent as PageIndex. For example, after two parsed replies with isIncPage
	 * true it is 2.
	 */
	private int page = 0;
	private boolean isIncPage = true;
	private int recordPerPage = 4;

	public GetReviewByReferenceOperation(Context context) {
		super(context);
		// The user id is filled only when access is valid; otherwise it stays empty unless
		// setUserId is called.
		if (AppController.getInstance().getAccess().isValid())
			userId = AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest";
	}

	public void setIncPage(boolean isIncPage) {
		this.isIncPage = isIncPage;
	}

	public void setRecordPerPage(int recordPerPage) {
		this.recordPerPage = recordPerPage;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void build() {
		setOperation("G62");
		setParam("Reference", reference);
		setParam("UserId", userId);
		setParam("SearchId", searchId);
		setParam("PageIndex", page);
		setParam("MaxRecord", recordPerPage);

		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {

				ArrayList<Review> results = Review.valueOf(response);
				if (results.size() > 0) {
					// An empty page leaves the earlier search id in place.
					searchId = results.get(0).getSearchId();
				}
				doOnExecuteComplete(results);

				// With isIncPage false, the next execute asks for the same page again. The
				// increment runs after the listener, so an execute started from inside
				// onExecuteComplete resends the current index.
				if (isIncPage) {
					page++;
				}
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
