/*
 * Searches plugins by text one page at a time. Each request sends the language, the user id
 * ("Guest" when access is not valid), the page index and the search id from the previous reply.
 * After each parsed reply, the first result's search id is stored and the page advances
 * unconditionally, so reusing one instance pages forward. A new instance restarts at page 0.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Plugin;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class PluginSearchOperation extends Operation {

	/**
	 * Sent as the Des param; it must be set before execute because build reads it then.
	 */
	private String searchText = "";
	private String searchId = "";
	private int page = 0;
	/**
	 * Ten results per page unless setRecordPerPage changes it.
	 */
	private int recordPerPage = 10;

	public PluginSearchOperation(Context context) {
		super(context);
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public void setRecordPerPage(int recordPerPage) {
		this.recordPerPage = recordPerPage;
	}

	@Override
	public void build() {
		setOperation("G100");
		setParam("Des", searchText);
		setParam("SearchId", searchId);
		setParam("PageIndex", page);
		setParam("MaxRecord", recordPerPage);
		setParam("LangType", AppController.getInstance().getPreference().getLanguage().toString());
		setParam("UserId", AppController.getInstance().getAccess().isValid() ? AppController.getInstance().getAccess().getUserId() : "Guest");

		Util.log(getName(), getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {

				ArrayList<Plugin> results = Plugin.valueOf(response);
				// An empty page keeps the earlier search id but still advances the page, so a
				// further execute asks for the next index.
				if (results.size() > 0) {
					searchId = results.get(0).getSearchId();
				}
				doOnExecuteComplete(results);
				// The increment runs after the listener. An execute started from inside
				// onExecuteComplete runs build before this line and resends the same index.
				page++;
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
