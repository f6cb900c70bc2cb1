/*
 * Opens the post named in a tapped notification, such as the completion notification posted by
 * SubmitPostService. After the base class makes sure the main activity runs, it reads a string
 * reference from the "NOTIFY_REFERENCE" extra, fetches the post by that reference and runs the
 * post's public click listener with a null view. Unlike the id-based receivers, it does not check
 * the session first.
 */
package com.elriren.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPostByReferenceOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.Post;

import java.util.ArrayList;

public class ViewPostReceiver extends ViewNotificationReceiver implements OperationListener{

	/**
	 * Starts empty, so an intent without the key stops at the empty check in onReceive.
	 */
	private String reference = "";
	private GetPostByReferenceOperation getPostByReferenceOperation = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		super.onReceive(context, intent);	
		
		Bundle extras = intent.getExtras();
		if ((extras != null) && (extras.containsKey("NOTIFY_REFERENCE"))){
			this.reference = extras.getString("NOTIFY_REFERENCE");
		}
		
		if (this.reference.isEmpty() == true){
			return;
		}	
				
		getPostByReferenceOperation = new GetPostByReferenceOperation(null);
		getPostByReferenceOperation.setOperationListener(this);
		getPostByReferenceOperation.setReference(this.reference);
		getPostByReferenceOperation.execute();		
    }
	
	
	@Override
	public boolean onBeforeExecute (Operation sender) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation sender, ArrayList<? extends Object> result) {

	}
	
	@Override
	public void onExecuteComplete(Operation sender, Object result) {
		
		// Ignores results from other operations and a null result.
		if ((sender == getPostByReferenceOperation) && (result != null)){
			((Post) result).getOnPublicItemClickListener().onClick(null);
		}
	}	
	
	@Override
	public void onExecuteComplete(Operation sender, OperationResponse result) {
		
	}		
	
	@Override
	public void onError(Operation sender, String errorMsg) {

	}
}
