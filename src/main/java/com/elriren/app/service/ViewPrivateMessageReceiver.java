/*
 * Opens the private message named in a tapped notification. After the base class makes sure the
 * main activity runs, it needs a valid session and a non-zero int id from the "NOTIFY_REFERENCE"
 * extra. It then fetches the message by that id and runs the click listener of the first message
 * in the returned list with a null view.
 */
package com.elriren.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetPrivateMessageByIdOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.object.PrivateMessage;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class ViewPrivateMessageReceiver extends ViewNotificationReceiver implements OperationListener{

	private int id = 0;
	private GetPrivateMessageByIdOperation getPrivateMessageByIdOperation = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		super.onReceive(context, intent);	
		
		if (AppController.getInstance().getAccess().isValid() == false){
			return;
		}
		
		Bundle extras = intent.getExtras();
		if ((extras != null) && (extras.containsKey("NOTIFY_REFERENCE"))){
			// Both the containsKey check and the default of 0 leave the id at zero when the key is
			// missing, which ends handling at the next check.
			this.id = extras.getInt("NOTIFY_REFERENCE", 0);
		}
		
		if (this.id == 0){
			return;
		}	
				
		getPrivateMessageByIdOperation = new GetPrivateMessageByIdOperation(null);
		getPrivateMessageByIdOperation.setOperationListener(this);
		getPrivateMessageByIdOperation.setMsgId(this.id);
		getPrivateMessageByIdOperation.execute();		
    }
	
	@Override
	public boolean onBeforeExecute (Operation sender) {
		return true;
	}

	/**
	 * This fetch reports through the list callback rather than the single-object one, so only this
	 * overload acts, and it uses the first element of the list.
	 */
	@Override
	public void onExecuteComplete(Operation sender, ArrayList<? extends Object> result) {

		if ((sender == getPrivateMessageByIdOperation) && (result != null)){
			PrivateMessage pm = (PrivateMessage) result.get(0);
			pm.getOnItemClickListener().onClick(null);
		}
	}
	
	@Override
	public void onExecuteComplete(Operation sender, Object result) {
		
	}	
	
	@Override
	public void onExecuteComplete(Operation sender, OperationResponse result) {
		
	}		
	
	@Override
	public void onError(Operation sender, String errorMsg) {

	}
}
