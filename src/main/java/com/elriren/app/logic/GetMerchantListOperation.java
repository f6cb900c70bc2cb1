/*
 * Retrieves merchants one page at a time, or all at once after setExtractAll. Paging works through
 * searchId and page held on the instance: after each non-empty page the response advances them,
 * and the next build sends them back. A page value of -1 marks extract-all mode, in which SearchId
 * is never sent and the paging state never moves.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.Merchant;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetMerchantListOperation extends Operation {

	private String searchId;
	private int page;
	private int recordPerPage;

	public GetMerchantListOperation(Context context) {
		super(context);
		searchId = "";
		page = 0;
		// The default page size is 5 records.
		recordPerPage = 5;
	}

	public void setRecordPerPage(int recordPerPage) {
		this.recordPerPage = recordPerPage;
	}

	/**
	 * Sets page to -1, which build sends as PageIndex and which turns off paging; nothing in this
	 * class turns it back on.
	 */
	public void setExtractAll() {
		page = -1;
	}

	@Override
	public void build() {
		setOperation("G124");
		setParam("PageIndex", page);
		setParam("MaxRecord", recordPerPage);
		// The user id is read from the profile with no "Guest" fallback, and the language on the
		// next line comes from the access object.
		setParam("UserId", AppController.getInstance().getProfile().getUserId());
		setParam("LangType", AppController.getInstance().getAccess()
				.getLanguage().toString());

		if (page != -1) {
			if (!searchId.trim().equals("")) {
				setParam("SearchId", searchId);
				setParam("PageIndex", page);
			}
		}

		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						ArrayList<Merchant> results = Merchant
								.valueOf(response);

						// In extract-all mode page stays at -1, so each build requests the full
						// list again. Otherwise a non-empty page records the first item's search
						// id and moves on, for example from page 0 to page 1.
						if (page != -1) {
							if (results.size() > 0) {
								searchId = results.get(0).getSearchId();
								page++;
							}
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
