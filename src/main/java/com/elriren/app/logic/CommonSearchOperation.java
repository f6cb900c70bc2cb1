/*
 * Runs a search built from caller-supplied parameters plus optional filters, and pages through
 * results across repeated build calls on one instance. Optional values such as MaxRecord, the
 * coordinates and the text in Des are only added when set. SearchId and PageIndex are added once
 * an earlier reply returned results. A JSONArray reply is parsed into Post objects and the first
 * one's search id is kept for the next page; reset clears that paging state so the next build
 * starts from page 0.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.OperationParam;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class CommonSearchOperation extends Operation {
	/**
	 * Must be supplied before build, which iterates over it and fails on null.
	 */
	private ArrayList<OperationParam> operationParam = null;
	private String searchId = "";
	private int page = 0;
	private boolean isBoost = false;
	private int maxRecord = 0;
	private double lng = 0;
	private double lat = 0;
	private String searchText = "";
	
	public CommonSearchOperation(Context context) {
		super(context);		
	}

	public void setOperationParam(ArrayList<OperationParam> operationParam) {
		this.operationParam = operationParam;
	}

	public void setBoost(boolean isBoost) {
		this.isBoost = isBoost;
	}
	
	public void setMaxRecord(int maxRecord) {
		this.maxRecord = maxRecord;
	}

	/**
	 * Call this before starting a different search; otherwise build keeps sending the old SearchId
	 * and page.
	 */
	public void reset() {
		this.searchId = "";
		this.page = 0;
	}
	
	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public void setSearchText(String text) {
		this.searchText = text;
	}
	
	public void build() {
		for(int i = 0; i < this.operationParam.size(); i++) {
			this.setParam(this.operationParam.get(i).name, this.operationParam.get(i).value);
		}

		// Zero or a negative value leaves MaxRecord out of the params.
		if(this.maxRecord > 0) {
			this.setParam("MaxRecord", this.maxRecord);		
		}

		// Only a non-zero value is sent, so a zero longitude or latitude is dropped.
		if(this.lng != 0) {
			this.setParam("LngTT", this.lng);		
		}

		if(this.lat != 0) {
			this.setParam("LaTT", this.lat);		
		}

		// Blank or whitespace-only text is not sent; non-blank text is sent as given, untrimmed.
		if(!this.searchText.trim().equals("")) {
			this.setParam("Des", this.searchText);
		}
		
		// Example: after a reply of 10 posts the stored SearchId is sent with PageIndex 1; on the
		// first call or after reset neither is sent.
		if(!this.searchId.trim().equals("")) {
			this.setParam("SearchId", this.searchId);
			this.setParam("PageIndex", this.page);
		}

		try {
			// A Boost of 1 supplied through operationParam is kept. If Boost is missing, getInt
			// throws and the catch sets Boost from isBoost.
			if(this.getParams().getInt("Boost") != 1) {
				this.setParam("Boost", this.isBoost ? 1 : 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.setParam("Boost", this.isBoost ? 1 : 0);
		}
		
		
		Util.log(this.getName(), this.getParams().toString());

		JSONRequest jsonRequest = new JSONRequest(null, this, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					ArrayList<Post> results = Post.valueOf(response);
					
					if(results.size() > 0) {
						CommonSearchOperation.this.searchId = results.get(0).getSearchId();
						CommonSearchOperation.this.page += 1;
					}
					
					CommonSearchOperation.this.doOnExecuteComplete(results);				
		        }
		},null);

		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				CommonSearchOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				CommonSearchOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
