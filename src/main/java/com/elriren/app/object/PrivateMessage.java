/*
 * Represents one private message parsed from server JSON and provides ready-made click handlers
 * for the row that shows it. The item handler opens PrivateChatActivity with the post reference
 * and message id. The remove handler asks for confirmation and then runs an
 * UpdatePrivateMessageStatusOperation that sets the status to DELETED. The message is that
 * operation's listener: an OK response calls onDeleted on the PrivateMessageActionListener, and
 * any other response shows an error dialog. Both constructors call build, which creates the
 * operation and both handlers.
 */
package com.elriren.app.object;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.PrivateChatActivity;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.listener.PrivateMessageActionListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.UpdatePrivateMessageStatusOperation;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateMessage implements OperationListener {
	/**
	 * Action code passed to doOnAction after a successful delete.
	 */
	private static final int ACTION_REMOVE = 1;
	public enum Type {
		UNKNOWN(0), PM(1), BARGIAN(2);
		 
		private int value;
	    private Type(int value) {
	             this.value = value;
	    }
	    	 
	    public int valueOf() {
	            return value;
	    }
	 
	    /**
	     * Any value other than 1 or 2, for example 0 or 7, maps to UNKNOWN.
	     */
	    public static Type fromInt(int i) {
	    	Type type = UNKNOWN;
	        switch(i) {
	            case 1:
	            	type = PM;
	                break;

	            case 2:
	            	type = BARGIAN;
	                break;
	        }
	        
	        return type;
	    }
	}

	/**
	 * Stays 0 when the JSON has a MsgId key whose value is null.
	 */
	private int id = 0;
	private PrivateMessageType type = PrivateMessageType.PM;
	/**
	 * Recomputed on every isOwner() call, so the stored value only reflects the most recent check.
	 */
	private boolean isOwner = false;	
	/**
	 * Set from InitReadFlag and ProviderReadFlag, where only the value 1 means unread.
	 */
	private boolean isInitUnread = false;
	private boolean isProviderUnread = false;
	private boolean isExpired = false;
	
	private String providerId = "";
	private String receiveId = "";
	private String postOwnerId = "";
	
	private String content = "";
	private String age = "";
	
	/**
	 * Id of the user who starts the conversation
	 */
	private String initId = "";
	
	/**
	 * Id of the user who sends this message
	 */
	private String senderId = "";
	private String senderAvatarURL = "";
	private String senderNick = "";
	private String itemImageURL = ""; 
	private String itemReference = "";
	private String searchId = "";
	
	private int historyId = 0;
	
	private View.OnClickListener onItemClickListener = null;
	private View.OnClickListener onRemoveClickListener = null;
	
	/**
	 * Created in build with whatever activity is current at construction time, and reused for
	 * every delete of this message.
	 */
	private UpdatePrivateMessageStatusOperation updatePrivateMessageStatusOperation = null;
	private PrivateMessageActionListener actionListener = null;
	
	public PrivateMessage() {
		build();
	}
	
	public PrivateMessage(String reference, PrivateMessageType type, int id, String initId, String providerId, String content) {
		this.itemReference = reference;
		this.type = type;
		this.id = id;
		this.initId = initId;
		this.providerId = providerId;
		this.content = content;
		build();
	}
	
	private void build() {
		// Registering this object as the listener routes the result to onExecuteComplete below.
		updatePrivateMessageStatusOperation = new UpdatePrivateMessageStatusOperation(AppController.getInstance().getCurrentActivity());
		updatePrivateMessageStatusOperation.setOperationListener(this);
				
		onItemClickListener = new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// If there is no current activity, the chat is started from the application
				// context. That needs FLAG_ACTIVITY_NEW_TASK, so this path gets no result back.
				Context context = AppController.getInstance().getCurrentActivity();
				Intent intent = null;
				if (context != null) {
					intent = new Intent(context, PrivateChatActivity.class);
				    // The chat screen receives the post reference and the message id under these
				    // extra keys.
				    intent.putExtra("BROWSE_POST_REFERENCE", itemReference);
				    intent.putExtra("BROWSE_PM_ID", id);
				    ((Activity)context).startActivityForResult(intent, Const.ACTION_VIEW_PRIVATE_CHAT);					
				}				
				else {
					context = AppController.getInstance().getApplicationContext();
					intent = new Intent(context, PrivateChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("BROWSE_POST_REFERENCE", itemReference);
					intent.putExtra("BROWSE_PM_ID", id);
					context.startActivity(intent);
				}
			}
		};
				
		onRemoveClickListener = new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Buttons are given as No then Yes, so Yes is index 1 in the click callback.
				CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(),
	 					"", 
	 					AppController.getInstance().getResources().getString(R.string.dialog_pm_remove), 
	 					CommonDialog.Type.DIALOG_COMFIRM, 
	 					new String[] {
		 					AppController.getInstance().getResources().getString(R.string.button_caption_no),
		 					AppController.getInstance().getResources().getString(R.string.button_caption_yes)
	 					}
	 				);
				dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
	 				@Override
	 				public void onClick(CommonDialog parent, int which) {
	 					// Dismissed before the check, so either answer closes the dialog.
	 					parent.dismiss();
						if (which == 1) {
							// do remove here...
							updatePrivateMessageStatusOperation.setMsgId(id);
							updatePrivateMessageStatusOperation.setStatus(Status.DELETED);
							updatePrivateMessageStatusOperation.execute();
						}
	 				}
	 			});	
	 			dailog.show();
			}
		};
	}
	
	public int getId() {
		return id;
	}

	public PrivateMessageType getType() {
		return type;
	}
	
	public void setType(PrivateMessageType type) {
		this.type = type;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getAge() {
		return age;
	}
	
	public void setAge(String age) {
		this.age = age;
	}
	
	public String getInitId() {
		return initId;
	}
	
	public String getProviderId() {
		return providerId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public String getPostOwnerId() {
		return postOwnerId;
	}

	public String getSenderNick() {
		return senderNick;
	}
	
	public String getSenderAvatarURL() {
		return senderAvatarURL;
	}

	public boolean isOwner() {
		// True when the logged-in user's id equals senderId, so the answer follows the current
		// login.
		isOwner = AppController.getInstance().getAccess().getUserId().equals(senderId);
		return isOwner;
	}

	public boolean isInitUnread() {
		return isInitUnread;
	}

	public boolean isProviderUnread() {
		return isProviderUnread;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public String getItemImageURL() {
		return itemImageURL;
	}
	
	public String getItemReference() {
		return itemReference;
	}
	
	public String getSearchId() {
		return searchId;
	}
	
	public int getHistoryId() {
		return historyId;
	}
	
	public android.view.View.OnClickListener getOnItemClickListener() {
		return onItemClickListener;
	}
	
	public android.view.View.OnClickListener getOnRemoveClickListener() {
		return onRemoveClickListener;
	}
	
	public void setActionListener(PrivateMessageActionListener listener) {
		this.actionListener = listener;
	}
	
	public PrivateMessageActionListener getActionListener() {
		return actionListener;
	}
	
	/**
	 * Does nothing when no action listener is set; ACTION_REMOVE is the only code handled.
	 */
	private void doOnAction(int action) {
		if (actionListener != null) {
			switch (action) {
				case ACTION_REMOVE:
					actionListener.onDeleted(this);
					break;
					
			}
		}
	}
	
	/**
	 * Shows an error dialog with a single OK button, and that button only dismisses the dialog.
	 */
	private void doOnActionFail() {
		CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(),
				"", 
				AppController.getInstance().getResources().getString(R.string.dialog_pm_error_action), 
				CommonDialog.Type.DIALOG_ERROR, 
				new String[] {
					AppController.getInstance().getResources().getString(R.string.button_caption_ok)
				}
			);
		dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onClick(CommonDialog parent, int which) {
				parent.dismiss();
			}
		});	
		dailog.show();
	}

	/**
	 * An item is created only when the MsgId key exists. Without it, item stays null, any later
	 * field assignment throws a NullPointerException that the catch swallows, and the result is
	 * null. An exception partway through, such as a non-numeric InitReadFlag, returns the item
	 * with only the fields read so far.
	 */
	public static PrivateMessage valueOf(JSONObject jsonObject) {
		PrivateMessage item = null;				
		try {
			if (jsonObject.has("MsgId")) {
				item = new PrivateMessage();
				if (!jsonObject.isNull("MsgId")) {
					item.id = jsonObject.getInt("MsgId");
				} 
			}
			
			// Blank image URLs are skipped, so itemImageURL keeps its "" default; non-blank values
			// are trimmed and passed through Net.normalizaURL.
			if (jsonObject.has("ImgUrl1T") && !jsonObject.isNull("ImgUrl1T") && !jsonObject.getString("ImgUrl1T").trim().equals("")) { 
				item.itemImageURL = Net.normalizaURL(jsonObject.getString("ImgUrl1T").trim());				
			}				
				
			if (jsonObject.has("Ago") && !jsonObject.isNull("Ago")) {
				item.age = jsonObject.getString("Ago");
			}
			
			if (jsonObject.has("Reference") && !jsonObject.isNull("Reference")) {
				item.itemReference = jsonObject.getString("Reference");
			}
			
			if (jsonObject.has("History") && !jsonObject.isNull("History")) {
				// Newlines are turned into <br> first because HTML parsing would otherwise
				// collapse them into spaces.
				item.content = Html.fromHtml(jsonObject.getString("History").trim().replace("\n", "<br>")).toString();
			}

			// Read after History, so when both keys are present Content wins.
			if (jsonObject.has("Content") && !jsonObject.isNull("Content")) {
				item.content = Html.fromHtml(jsonObject.getString("Content")).toString();
			}
				
			if (jsonObject.has("SenderId") && !jsonObject.isNull("SenderId")) {
				item.senderId = jsonObject.getString("SenderId");
			}
			
			if (jsonObject.has("SenderName") && !jsonObject.isNull("SenderName")) {
				item.senderNick = jsonObject.getString("SenderName");
			}	
			
			if (jsonObject.has("SenderAvatar") && !jsonObject.isNull("SenderAvatar") && !jsonObject.getString("SenderAvatar").trim().equals("")) { 
				item.senderAvatarURL = Net.normalizaURL(jsonObject.getString("SenderAvatar").trim());				
			}				
			
			if (jsonObject.has("InitReadFlag") && !jsonObject.isNull("InitReadFlag")) {
				// Only exactly 1 counts as unread; 0 or 2 give false.
				item.isInitUnread = jsonObject.getInt("InitReadFlag") == 1 ? true : false;
			}
			
			if (jsonObject.has("ProviderReadFlag") && !jsonObject.isNull("ProviderReadFlag")) {
				item.isProviderUnread = jsonObject.getInt("ProviderReadFlag") == 1 ? true : false;
			}
			
			if (jsonObject.has("MsgType") && !jsonObject.isNull("MsgType")) {
				item.type = PrivateMessageType.fromInt(jsonObject.getInt("MsgType")); 
			}
			
			if (jsonObject.has("SearchId") && !jsonObject.isNull("SearchId")) {
				item.searchId = jsonObject.getString("SearchId");
			}
			
			if (jsonObject.has("ProviderId") && !jsonObject.isNull("ProviderId")) {
				item.providerId = jsonObject.getString("ProviderId"); 
			}
			
			if (jsonObject.has("ReceiveId") && !jsonObject.isNull("ReceiveId")) {
				item.receiveId = jsonObject.getString("ReceiveId");
			}
			
			if (jsonObject.has("PostOwnerId") && !jsonObject.isNull("PostOwnerId")) {
				item.postOwnerId = jsonObject.getString("PostOwnerId");
			}
						
			if (jsonObject.has("Expired") && !jsonObject.isNull("Expired")) {
				item.isExpired = jsonObject.getInt("Expired") == 1 ? true : false;
			}
			
			if (jsonObject.has("MsgHistoryId") && !jsonObject.isNull("MsgHistoryId")) {
				item.historyId = jsonObject.getInt("MsgHistoryId");
			}			
						
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return item;
	}
	
	public static ArrayList<PrivateMessage> valueOf(JSONArray jsonArray) {
		ArrayList<PrivateMessage> items = new ArrayList<PrivateMessage>();		
		// A bad element, such as a non-object at some index, is logged and skipped, and the loop
		// moves on to the next one.
		for (int i = 0; i < jsonArray.length(); i ++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				PrivateMessage item = PrivateMessage.valueOf(jsonObject);
				
				// Entries for which valueOf returns null, for example because they have no MsgId,
				// are left out of the list.
				if (item != null) {
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;		
	}
	
	@Override
	public boolean onBeforeExecute(Operation target) {
		// Never blocks the operation from running.
		return true;
	}

	@Override
	public void onExecuteComplete(Operation target, OperationResponse response) {
		// Ignores results from any other operation.
		if (target == updatePrivateMessageStatusOperation) {
			// Only RESPONSE_OK counts as success; every other code shows the failure dialog.
			if (response.getCode() == OperationResponse.RESPONSE_OK) { // successful
				doOnAction(ACTION_REMOVE);
			}
			else {
				doOnActionFail();
			}
		}
	}
	
	/**
	 * The remaining callbacks are left empty, so an error reported through onError shows nothing
	 * from this class.
	 */
	@Override
	public void onExecuteComplete(Operation target, Object response) {
	}

	@Override
	public void onExecuteComplete(Operation target, ArrayList<? extends Object> response) {
	}

	@Override
	public void onError(Operation target, String error) {
	}
}
