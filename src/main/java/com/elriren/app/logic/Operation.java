/*
 * Base class for server operations. execute asks the listener whether to proceed, shows a progress
 * dialog when a context is present, then calls build, which subclasses override to fill the params
 * JSON and queue a request. The completion helpers notify the listener and then hide the dialog;
 * the error helper hides the dialog first and then notifies. Params sit in one JSONObject reused
 * across executions, so values from one run stay unless overwritten. getCookie builds the request
 * cookie from the Operation param plus the shared Access.
 */
package com.elriren.app.logic;

import android.content.Context;

import com.elriren.app.activity.CommonDialog;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

public class Operation {

	/**
	 * Shown by default; set it to false before execute to run without a dialog.
	 */
	private boolean isProgressDialogVisible = true;
	private OperationListener operationListener = null;
	private CommonDialog progressDialog = null;
	private JSONObject params = null;
	/**
	 * The runtime subclass name, which subclasses use as the log tag.
	 */
	private String name = getClass().getSimpleName();
	private Context context;

	public Operation(Context context) {
		params = new JSONObject();
		this.context = context;
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized JSONObject getParams() {
		return params;
	}

	public synchronized String getCookie() {
		String operation = getOperation();
		String cookie = null;

		if (operation != null) {
			// Example: with Operation set to G01 the cookie reads UserId=<id>;G01=<token for
			// G01>;LangType=<language>. It stays null while no Operation param is set.
			cookie = "UserId" + "=" + AppController.getInstance().getAccess().getUserId() + ";" + operation + "=" + AppController.getInstance().getAccess().getToken(getOperation()) + ";LangType=" + AppController.getInstance().getAccess().getLanguage().toString();
		}
		return cookie;
	}

	public synchronized void setParam(String name, String value) {
		try {
			// If put throws, the exception is printed and the key is left absent, because remove
			// has already run.
			params.remove(name);
			params.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void setParam(String name, int value) {
		try {
			params.remove(name);
			params.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * org.json rejects NaN and infinite doubles, so such a value removes the key instead of
	 * storing it.
	 */
	public synchronized void setParam(String name, double value) {
		try {
			params.remove(name);
			params.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void setOperation(String operation) {
		setParam("Operation", operation);
	}

	private synchronized String getOperation() {
		String operation = null;

		// isNull is true for a missing key or a JSON null, so getCookie returns null until
		// setOperation is called.
		if (!params.isNull("Operation")) {
			try {
				operation = params.getString("Operation");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return operation;
	}

	public synchronized Context getContext() {
		return context;
	}

	private void showProgress() {
		if (isProgressDialogVisible) {

			// Dismissing the earlier dialog stops repeated execute calls from stacking dialogs.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			try {
				// A failure creating or showing the dialog is printed, and build still runs
				// without a dialog.
				progressDialog = new CommonDialog(context, "", "", CommonDialog.Type.DIALOG_PROGRESS, null);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void hideProgress() {
		try {
			// Only a dialog that is showing is dismissed and dropped.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setProgressDialogVisible(boolean visible) {
		this.isProgressDialogVisible = visible;
	}

	public boolean isProgressDialogVisible() {
		return isProgressDialogVisible;
	}

	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	public OperationListener getOperationListener() {
		return operationListener;
	}

	protected boolean doOnBeforeExecute() {
		// With no listener, execution goes ahead. A listener that returns false stops it before
		// the dialog is shown and before build runs.
		return operationListener != null ? operationListener.onBeforeExecute(this) : true;
	}

	protected void doOnExecuteComplete(ArrayList<? extends Object> result) {
		if (operationListener != null) {
			operationListener.onExecuteComplete(this, result);
		}
		hideProgress();
	}

	protected void doOnExecuteComplete(Object result) {
		if (operationListener != null) {
			operationListener.onExecuteComplete(this, result);
		}
		hideProgress();
	}

	protected void doOnExecuteComplete(OperationResponse response) {
		if (operationListener != null) {
			operationListener.onExecuteComplete(this, response);
		}
		hideProgress();
	}

	protected void doOnError(String message) {
		// Unlike the completion helpers, the dialog is hidden before the listener is told.
		hideProgress();
		if (operationListener != null) {
			operationListener.onError(this, message);
		}
	}

	protected void build() {
	}

	public void execute() {

		if (doOnBeforeExecute()) {

			// A null context skips the dialog, but the request is still built and queued.
			if (context != null) {
				showProgress();
			}
			build();
		}
	}

	/**
	 * Only hides the dialog; a request already queued still calls back into this operation.
	 */
	public void release() {
		hideProgress();
	}
}
