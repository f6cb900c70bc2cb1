/*
 * Opens the announcement named in a tapped notification. The base class first starts the main
 * activity if it isn't running; after that the handler needs a valid session and a non-zero id
 * read from the "NOTIFY_REFERENCE" extra. It fetches the announcement by that id and runs the
 * announcement's own click listener with a null view.
 */
package com.elriren.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetAnnouncementByIdOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.object.Announcement;
import com.elriren.app.object.OperationResponse;
import com.elriren.app.util.AppController;

import java.util.ArrayList;

public class ViewAnnouncementReceiver extends ViewNotificationReceiver implements OperationListener{

	/**
	 * Stays zero when the intent carries no id, which makes onReceive return early.
	 */
	private int id = 0;
	private GetAnnouncementByIdOperation getAnnouncementByIdOperation = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		super.onReceive(context, intent);	
		
		if (AppController.getInstance().getAccess().isValid() == false){
			return;
		}
		
		Bundle extras = intent.getExtras();
		if (extras != null){
			// getInt returns the default 0 when the key is absent.
			this.id = extras.getInt("NOTIFY_REFERENCE", 0);
		}
		
		if (this.id == 0){
			return;
		}	
				
		getAnnouncementByIdOperation = new GetAnnouncementByIdOperation(null);
		getAnnouncementByIdOperation.setOperationListener(this);
		getAnnouncementByIdOperation.setId(this.id);
		getAnnouncementByIdOperation.execute();		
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
		
		// Reacts only to the fetch this receiver started; the result is cast to Announcement.
		if (sender == getAnnouncementByIdOperation){
			((Announcement) result).getOnItemClickListener().onClick(null);
		}
	}	
	
	@Override
	public void onExecuteComplete(Operation sender, OperationResponse result) {
		
	}		
	
	@Override
	public void onError(Operation sender, String errorMsg) {

	}
}
