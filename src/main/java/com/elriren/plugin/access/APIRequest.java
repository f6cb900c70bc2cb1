/*
 * Sends an Operation's JSON parameters as a Volley POST and routes the reply. getHeaders reloads
 * the stored access token and attaches it as a Cookie header. When the network response arrives,
 * parseNetworkResponse stores a new token built from the Set-Cookie headers. deliverResponse or
 * deliverError then notify the optional APIRequestListener and, depending on the outcome, pass on
 * to the Volley listeners given to the constructor.
 */
package com.elriren.plugin.access;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.elriren.plugin.PluginInstance;
import com.elriren.plugin.R;
import com.elriren.plugin.listener.APIRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;

public class APIRequest extends JsonArrayRequest {


    /**
     * When true, a login-required reply logs the plugin service out and finishes the plugin
     * instance before the request listener hears of it.
     */
    private boolean isCheckLogout = true;
    private APIRequestListener requestListener = null;
    private Operation operation = null;

    /**
     * Kept separately so deliverResponse can skip the Volley success path when no listener was
     * given.
     */
    private Response.Listener<JSONArray> listener;

    /**
     * The operation must be non-null, since its params become the request body; a null url falls
     * back to the string resource for the API address.
     */
    public APIRequest(String url, Operation operation, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(
                Request.Method.POST,
                url != null ? url : PluginInstance.getInstance().getString(R.string.url_api),
                operation.getParams(),
                listener,
                errorListener);

        this.operation = operation;
        this.listener = listener;
    }

    public void setCheckLogout(boolean isCheckLogout) {
        this.isCheckLogout = isCheckLogout;
    }

    public boolean isCheckLogout() {
        return isCheckLogout;
    }

    public void setRequestListener(APIRequestListener listener) {
        requestListener = listener;
    }

    public APIRequestListener getRequestListener() {
        return requestListener;
    }

    private void doOnError(VolleyError error) {
        if (requestListener != null) requestListener.onError(this, error.getMessage());
    }

    private void doOnResponse(OperationResponse response) {
        if (requestListener != null) requestListener.onResponse(this, response);
    }

    /**
     * Logs under the operation's name, tells the request listener the error message, then lets
     * Volley call the error listener.
     */
    @Override
    public void deliverError(VolleyError error) {
        Log.d(operation.getName(), "ERROR: " + error.getMessage());
        doOnError(error);
        super.deliverError(error);
    }

    /**
     * Only the first parsed response decides the outcome. A coded response goes to the request
     * listener; an OK one then goes on to the Volley listener as well, the others stop there. An
     * array with no ReturnCode object reaches the Volley listener alone.
     */
    @Override
    protected void deliverResponse(JSONArray response) {
        ArrayList<OperationResponse> operationResponses = OperationResponse.valueOf(response);

        Log.d(operation.getName(), response.toString());

        if (operationResponses.size() != 0) {
            if (operationResponses.get(0).getCode() == OperationResponse.RESPONSE_OK) {
                doOnResponse(operationResponses.get(0));
            } else if (operationResponses.get(0).getCode() == OperationResponse.RESPONSE_LOGIN_REQUIRE) {
                if (isCheckLogout) {
                    // A failed logout is only printed, so finish() still runs.
                    try {
                        PluginInstance.getInstance().getPluginService().logout(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PluginInstance.getInstance().finish();
                }

                doOnResponse(operationResponses.get(0));
                return;
            } else {
                doOnResponse(operationResponses.get(0));
                return;
            }
        }

        // Reached for an OK code, or when no element carried a ReturnCode.
        if (listener != null) {
            super.deliverResponse(response);
        }
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse networkResponse) {
        // Loads the stored token first so that its update flag and language carry over into the
        // token rebuilt from this response's headers.
        operation.requireAccessToken();
        List<Header> headers = new ArrayList<Header>();
        // Volley gives headers as a name-to-value map; each entry is wrapped as a Header for
        // AccessToken.valueOf.
        for (Map.Entry<String, String> header : networkResponse.headers.entrySet()) headers.add(new BasicHeader(header.getKey(), header.getValue()));
        operation.updateAccessToken(headers.toArray(new Header[0]));

        return super.parseNetworkResponse(networkResponse);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's default getHeaders returns an immutable empty map, so a fresh HashMap is needed
        // before the cookie can be put.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        operation.requireAccessToken();
        // If no token could be loaded or no "Operation" param is set, getCookie returns null and
        // the header value is null.
        headers.put("Cookie", operation.getCookie());

        return headers;
    }

}
