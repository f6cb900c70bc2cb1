/*
 * Requests announcements page by page in the user's language, filtered by the text in Des and
 * limited to recordPerPage entries. It sends SearchId and PageIndex on every build, starting with
 * an empty id and page 0. Each parsed reply stores the first item's search id and advances the
 * page, so calling build again on the same instance fetches the next page; nothing resets that
 * state.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.Announcement;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetAnnouncementListOperation extends Operation {
	private String searchText = "";
	private String searchId = "";
	private int page = 0;
	/**
	 * Sent as MaxRecord on every build; it is 10 unless setRecordPerPage changes it.
	 */
	private int recordPerPage = 10;

	public GetAnnouncementListOperation(Context context) {
		super(context);		
	}

	public void setSearchText(String text) {
		this.searchText = text;
	}
	
	public void setRecordPerPage(int recordPerPage) {
		this.recordPerPage = recordPerPage;
	}

	public void build() {
		this.setOperation("G64");
		this.setParam("LangType", AppController.getInstance().getPreference().getLanguage().toString());		
		this.setParam("Des", this.searchText);
		this.setParam("SearchId", this.searchId);
		this.setParam("PageIndex", this.page);
		this.setParam("MaxRecord", this.recordPerPage);
		this.setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");				
		
		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					ArrayList<Announcement> results = Announcement.valueOf(response);
					// Only a non-empty page replaces the search id, but the page counter below
					// advances in every case.
					if(results.size() > 0) {
						GetAnnouncementListOperation.this.searchId = results.get(0).getSearchId();											
					}
					
					GetAnnouncementListOperation.this.doOnExecuteComplete(results);
					// Runs after doOnExecuteComplete and also for an empty reply, so two empty
					// replies in a row move page from 0 to 2 while SearchId stays empty.
					GetAnnouncementListOperation.this.page += 1;
		        }
		},null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				GetAnnouncementListOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				GetAnnouncementListOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
