/*
 * Wraps a Volley JSON-array POST so that each API call gets shared handling. It adds the
 * operation's cookie to the headers, saves any Access found in the response headers, and checks
 * the first OperationResponse before the caller sees it. A login-required code logs the user out
 * unless setCheckLogout(false) was called, and codes 5 and 4 show error dialogs. Each decoded
 * first response goes to the optional JSONRequestListener, and only a RESPONSE_OK one also reaches
 * the Volley listener.
 */
package com.elriren.app.object;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.listener.JSONRequestListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;

public class JSONRequest extends JsonArrayRequest {
	
	private boolean isCheckLogout;
	private JSONRequestListener requestListener;
	private Operation operation;
	
	private Response.Listener<JSONArray> listener;
	
	public JSONRequest(String url, Operation operation, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener) {
		// A null url falls back to the url_api resource; the operation's params form the request
		// body.
		super(Method.POST, url != null ? url : AppController.getInstance().getString(R.string.url_api), operation.getParams(), listener, errorListener);
		this.isCheckLogout = true;
		this.requestListener = null;
		this.operation = operation;
		this.listener = listener;
	}
	
	public void setCheckLogout(boolean isCheckLogout) {
		this.isCheckLogout = isCheckLogout;
	}
	
	public boolean isCheckLogout() {
		return this.isCheckLogout;
	}
	
	public void setRequestListener(JSONRequestListener listener) {
		this.requestListener = listener;
	}
	
	public JSONRequestListener getRequestListener() {
		return this.requestListener;
	}
	
	private void doOnError(VolleyError error) {
		if (this.requestListener != null)
			this.requestListener.onError(this, error.getMessage());
	}
	
	private void doOnResponse(OperationResponse response) {
		if (this.requestListener != null)
			this.requestListener.onResponse(this, response);
	}
	
	/**
	 * The JSONRequestListener is told first, then super.deliverError passes the error to the
	 * Volley error listener.
	 */
	@Override
	public void deliverError(VolleyError error) {
		Util.log(this.operation.getName(), "ERROR: " + error.getMessage());
		
		this.doOnError(error);
		super.deliverError(error);
	}
	
	@Override
	protected void deliverResponse(JSONArray  response) {
		// Only the first decoded response decides the handling below, but the Volley listener
		// still gets the whole array.
		ArrayList<OperationResponse> responses = OperationResponse.valueOf(response);
		Util.log(this.operation.getName(), response.toString());
		
		if (responses.size() != 0) {
			if (responses.get(0).getCode() == OperationResponse.RESPONSE_LOGIN_REQUIRE) {
				if (this.isCheckLogout)
					AppController.getInstance().logout(true);
			}
			else if (responses.get(0).getCode() == 5) {
				String msg = AppController.getInstance().getResources().getString(R.string.dialog_invalid_subscribe);
				CommonDialog dialog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "", msg, CommonDialog.Type.DIALOG_ERROR, 
						new String[] {AppController.getInstance().getResources().getString(R.string.button_caption_ok)});
				dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
					@Override
					public void onClick(CommonDialog parent, int which) {
						parent.dismiss();
					}
				});
				dialog.show();
			}
			else if (responses.get(0).getCode() == 4) {
				String msg = AppController.getInstance().getResources().getString(R.string.dialog_error_invalid_topup);
				CommonDialog dialog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "", msg, CommonDialog.Type.DIALOG_ERROR, 
						new String[] {AppController.getInstance().getResources().getString(R.string.button_caption_ok)});
				dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
					@Override
					public void onClick(CommonDialog parent, int which) {
						parent.dismiss();
					}
				});
				dialog.show();
			}
			
			// This also runs for the login-required and dialog codes, so the JSONRequestListener
			// sees every first response, not only successful ones.
			this.doOnResponse(responses.get(0));
			
			// only successful responses reach the volley listener
			if (responses.get(0).getCode() != OperationResponse.RESPONSE_OK)
				return;
		}
		
		// An array that decodes to no responses skips the checks above and reaches the Volley
		// listener directly, without telling the JSONRequestListener.
		if (this.listener != null)
			super.deliverResponse(response);
	}
	
	@Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, String> header : response.headers.entrySet()) headers.add(new BasicHeader(header.getKey(), header.getValue()));
        Access access = Access.valueOf(headers.toArray(new Header[0]));
        if (access != null)
        	access.save();
        
        return super.parseNetworkResponse(response);
    }
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley's default is an immutable empty map, so it is swapped for a HashMap before the
        // Cookie is put in.
        Map<String, String> headers = super.getHeaders();

        if (headers == null || headers.equals(Collections.emptyMap()))
            headers = new HashMap<String, String>();
 
        String session = this.operation.getCookie();
        if (session != null)
        	headers.put("Cookie", session);
 
        return headers;
    }

}
