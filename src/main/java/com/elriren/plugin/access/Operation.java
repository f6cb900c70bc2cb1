/*
 * Represents one API call as a JSON parameter object named by its "Operation" param, the access
 * token loaded for that name, an optional progress dialog and an OperationListener. execute asks
 * the listener whether to proceed, shows the dialog when a context exists and calls build. The
 * completion and error helpers then notify the listener and hide the dialog. The access-token
 * methods read and write the token through the plugin service, keyed by the "Operation" param, and
 * APIRequest calls them around each network exchange.
 */
package com.elriren.plugin.access;

import android.content.Context;

import com.elriren.plugin.CommonDialog;
import com.elriren.plugin.PluginInstance;
import com.elriren.plugin.listener.OperationListener;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class Operation {
    private boolean isProgressDialogVisible = true;
    private OperationListener operationListener = null;
    private CommonDialog progressDialog = null;
    private JSONObject params = null;
    private AccessToken accessToken = null;
    /**
     * Uses the runtime class name, so each subclass gets its own name, which APIRequest uses as
     * its log tag.
     */
    private String name = getClass().getSimpleName();
    private Context context;

    public Operation(Context context) {
        this.params = new JSONObject();
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }

    /**
     * If the service call throws, token stays empty and AccessToken.valueOf returns null, which
     * leaves accessToken null.
     */
    public void requireAccessToken() {
        String token = "";
        accessToken = null;

        try {
            token = PluginInstance.getInstance().getPluginService().getAccessToken(getOperation());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            accessToken = AccessToken.valueOf(token);
        }
    }

    public void updateAccessToken(Header[] headers) {
        try {
            accessToken = AccessToken.valueOf(PluginInstance.getInstance().getPluginService().getAccessToken(getOperation()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Built from the headers whatever the stored read gave; without a stored token, the
            // update flag and language keep their defaults.
            AccessToken tempToken = AccessToken.valueOf(headers);

            if (accessToken != null) {
                tempToken.setUpdateRequire(accessToken.isUpdateRequire());
                tempToken.setLanguage(accessToken.getLanguage());
            }

            try {
                PluginInstance.getInstance().getPluginService().setAccessToken(tempToken.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * With user id 42, operation GetX and token abc this gives "UserId=42;GetX=abc;LangType="
     * followed by the language's toString. It is null before requireAccessToken succeeds or when
     * there is no "Operation" param.
     */
    public String getCookie() {
        String cookie = null;

        if (accessToken != null) {
            String operation = getOperation();

            if (operation != null) {
                cookie = "UserId=" + accessToken.getUserId() +
                        ";" + operation + "=" + accessToken.getToken() +
                        ";LangType=" + accessToken.getLanguage().toString();
            }
        }

        return cookie;
    }

    /**
     * Any earlier value under the name is replaced.
     */
    public void setParam(String name, String value) {
        try {
            params.remove(name);
            params.put(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setParam(String name, int value) {
        try {
            params.remove(name);
            params.put(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setParam(String name, double value) {
        // A failing put, such as for a NaN or infinite double, is caught and only printed, leaving
        // the name removed.
        try {
            params.remove(name);
            params.put(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOperation(String operation) {
        setParam("Operation", operation);

    }

    private String getOperation() {
        String operation = null;

        // isNull is true both for a missing key and for JSON null, so either case yields null.
        if (!params.isNull("Operation")) {
            try {
                operation = params.getString("Operation");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return operation;
    }

    public Context getContext() {
        return context;
    }

    private void showProgress() {
        if (isProgressDialogVisible) {
            // A dialog still held from an earlier call is dismissed first, so only one is tracked
            // at a time.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            progressDialog = new CommonDialog(context, "", "", CommonDialog.Type.DIALOG_PROGRESS, null);
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // A dialog that is no longer showing keeps its reference until the next showProgress
        // replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void setProgressDialogVisible(boolean visible) {
        this.isProgressDialogVisible = visible;
    }

    public boolean isProgressDialogVisible() {
        return this.isProgressDialogVisible;
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public OperationListener getOperationListener() {
        return operationListener;
    }

    /**
     * Without a listener, execution always proceeds.
     */
    protected boolean doOnBeforeExecute() {
        return operationListener != null ? operationListener.onBeforeExecute(this) : true;
    }

    protected void doOnExecuteComplete(ArrayList<? extends Object> result) {
        if (operationListener != null) operationListener.onExecuteComplete(this, result);

        hideProgress();
    }

    protected void doOnExecuteComplete(Object result) {
        if (operationListener != null) operationListener.onExecuteComplete(this, result);

        hideProgress();
    }

    protected void doOnExecuteComplete(OperationResponse result) {
        if (operationListener != null) operationListener.onExecuteComplete(this, result);

        hideProgress();
    }

    /**
     * The dialog is hidden before the listener is told, whereas the completion helpers notify
     * first.
     */
    protected void doOnError(String error) {
        hideProgress();

        if (operationListener != null) operationListener.onError(this, error);
    }

    /**
     * Does nothing in this class, so execute on a plain Operation only shows the progress dialog.
     */
    protected void build() {
    }

    public void execute() {
        if (doOnBeforeExecute()) {
            // No dialog is shown without a context.
            if (context != null) showProgress();

            build();
        }
    }

    public void release() {
        hideProgress();
    }

}
