/*
 * Loads the list of boost packages from a language-specific URL stored in string resources,
 * instead of sending an operation code and params like the other operations. The URL is chosen
 * from the current language preference. The reply array is turned into BoostPackage objects and
 * handed to doOnExecuteComplete, while OperationResponse results and errors go through the request
 * listener.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.android.volley.Response;
import com.elriren.app.R;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.object.BoostPackage;
import com.elriren.app.object.JSONRequest;
import com.elriren.app.object.Language;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetBoostPackageOperation extends Operation {

	public GetBoostPackageOperation(Context context) {
		super(context);		
	}

	public void build() {
		// English is the starting value, so a language other than EN, BM or CN falls through to
		// the English URL.
		int id = R.string.url_boost_en_package;
		
		Language lang = AppController.getInstance().getPreference().getLanguage();
		
		if(lang == Language.EN) {
			id = R.string.url_boost_en_package;
		} else if(lang == Language.BM) {
			id = R.string.url_boost_my_package;
		} else if(lang == Language.CN) {
			id = R.string.url_boost_cn_package;			
		}
		
		String url = this.getContext().getString(id);
		
		JSONRequest jsonRequest = new JSONRequest(url, this, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					ArrayList<BoostPackage> results = BoostPackage.valueOf(response);
					GetBoostPackageOperation.this.doOnExecuteComplete(results);					
		        }
		},null);
		
		jsonRequest.setRequestListener(new JSONRequestListener() {
			public void onResponse(JSONRequest request, OperationResponse response) {
				GetBoostPackageOperation.this.doOnExecuteComplete(response);
			}

			public void onError(JSONRequest request, String errorMessage) {
				GetBoostPackageOperation.this.doOnError(errorMessage);
			}
		});

		AppController.getInstance().addToRequestQueue(jsonRequest);
	}
}
