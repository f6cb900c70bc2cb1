/*
 * Represents one announcement parsed from server JSON and supplies the click handlers a list row
 * uses to open or remove it. The item handler opens the link in a web-view activity. The remove
 * handler asks for confirmation and then runs an UpdateAnnouncementStatusOperation that this
 * object listens to. On RESPONSE_OK the registered AnnouncementActionListener gets onDeleted; any
 * other response shows an error dialog. The nested Type maps the server's numeric types to labels.
 */
package com.elriren.app.object;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;

import com.elriren.app.R;
import com.elriren.app.activity.CommonBrowseWebActivity;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.CommonDialog.OnButtonClickListener;
import com.elriren.app.listener.AnnouncementActionListener;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.UpdateAnnouncementStatusOperation;
import com.elriren.app.util.AppController;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Announcement extends Browsable implements OperationListener {
	/**
	 * Codes outside 1 to 3 become UNKNOWN through fromInt.
	 */
	public enum Type {
		UNKNOWN(0), SYSTEM(1), GENERAL(2), ADVERTISEMENT(3);

		private String[] strValue = { "Unknown", "System", "General", "Advertisement" };
		private int intValue;

		private Type(int value) {
			this.intValue = value;
		}

		/**
		 * SYSTEM gives 0 and ADVERTISEMENT gives 2, while UNKNOWN gives -1.
		 */
		public int indexOf() {
			return intValue - 1;
		}

		public int valueOf() {
			return intValue;
		}

		@Override
		public String toString() {
			// The code doubles as the array index, so GENERAL (2) prints "General".
			return strValue[intValue];
		}

		public static Type fromInt(int value) {
			Type type = Type.UNKNOWN;
			switch (value) {
			case 1:
				type = Type.SYSTEM;
				break;

			case 2:
				type = Type.GENERAL;
				break;
			case 3:
				type = Type.ADVERTISEMENT;
				break;
			default:
				break;
			}
			return type;
		}
	}

	private static final int ACTION_REMOVE = 1;

	private Type type = Type.UNKNOWN;
	private int id = 0;
	private Status status = Status.UNKNOWN;
	private String link = "";
	private String imageURL = "";
	private boolean isExpired = false;
	private String searchId = "";
	private String recvDate = "";

	private OnClickListener onItemClickListener = null;
	private OnClickListener onRemoveClickListener = null;

	private UpdateAnnouncementStatusOperation updateAnnouncementStatusOperation = null;

	/**
	 * When it is null, a successful removal notifies no one.
	 */
	private AnnouncementActionListener actionListener = null;

	public Announcement() {
		// Bound to whichever activity is current at construction, with this object receiving its
		// completion callbacks.
		updateAnnouncementStatusOperation = new UpdateAnnouncementStatusOperation(AppController.getInstance().getCurrentActivity());
		updateAnnouncementStatusOperation.setOperationListener(this);
		onItemClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// With no current activity the application context is used, and Android needs
				// FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
				Context context = AppController.getInstance().getCurrentActivity();
				if (context != null) {
					intent = new Intent(context, CommonBrowseWebActivity.class);
				} else {
					context = AppController.getInstance().getApplicationContext();
					intent = new Intent(context, CommonBrowseWebActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				// The inherited description becomes the page title and link becomes the URL.
				intent.putExtra("COMMON_BROWSE_WEB_TITLE", description);
				intent.putExtra("COMMON_BROWSE_WEB_URL", link);
				context.startActivity(intent);
			}
		};

		onRemoveClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buttons are ordered no then yes, so index 1 in the callback means the user
				// confirmed.
				CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "", AppController.getInstance().getResources()
						.getString(R.string.dialog_announcement_remove), CommonDialog.Type.DIALOG_COMFIRM, new String[] {
						AppController.getInstance().getResources().getString(R.string.button_caption_no),
						AppController.getInstance().getResources().getString(R.string.button_caption_yes) });
				dailog.setOnButtonClickListener(new OnButtonClickListener() {
					@Override
					public void onClick(CommonDialog parent, int which) {
						parent.dismiss();

						if (which == 1) {
							// The operation is created once per announcement, so id and status are
							// set just before each run.
							updateAnnouncementStatusOperation.setId(id);
							updateAnnouncementStatusOperation.setStatus(Status.SOFT_DELETED);
							updateAnnouncementStatusOperation.execute();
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

	public Type getType() {
		return type;
	}

	public Status getStatus() {
		return status;
	}

	public String getLink() {
		return link;
	}

	public String getImageURL() {
		return imageURL;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public String getSearchId() {
		return searchId;
	}

	public String getReceiveDate() {
		return recvDate;
	}

	public OnClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public OnClickListener getRemoveClickListener() {
		return onRemoveClickListener;
	}

	public void setActionListener(AnnouncementActionListener listener) {
		this.actionListener = listener;
	}

	public AnnouncementActionListener getActionListener() {
		return this.actionListener;
	}
	
	/**
	 * Only ACTION_REMOVE with a listener set reaches onDeleted, and any other code is ignored.
	 */
	private void doOnAction(int action) {
		if( this.actionListener != null && action == ACTION_REMOVE )			
			this.actionListener.onDeleted(this);
		
	}
	
	private void doOnActionFail() {
        CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), 
                "", 
                AppController.getInstance().getResources().getString(R.string.dialog_announcement_error_action), 
                CommonDialog.Type.DIALOG_ERROR, 
                new String[]{AppController.getInstance().getResources().getString(R.string.button_caption_ok)});
        dailog.setOnButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onClick(CommonDialog parent, int which) {
                parent.dismiss();                
            }           
        });
        dailog.show();
	}
	
	/**
	 * An item is created only when the "Id" key exists, and otherwise null is returned. An
	 * exception partway through is printed, and the fields set up to that point are kept.
	 */
	public static Announcement valueOf(JSONObject jsonObject) {
		Announcement item = null;
		try {
			if (jsonObject.has("Id")) {
				item = new Announcement();
				if (!jsonObject.isNull("Id"))
					item.id = Integer.valueOf(jsonObject.getInt("Id"));
			}

			// A blank image URL is skipped and keeps the empty default.
			if (jsonObject.has("ImgUrl") && !jsonObject.isNull("ImgUrl") && !jsonObject.getString("ImgUrl").trim().equals("")) {
				item.imageURL = Net.normalizaURL(jsonObject.getString("ImgUrl").trim());
			}

			if (jsonObject.has("Types") && !jsonObject.isNull("Types"))
				item.type = Type.fromInt(jsonObject.getInt("Types"));

			if (jsonObject.has("Status") && !jsonObject.isNull("Status"))
				item.status = Status.fromInt(jsonObject.getInt("Status"));

			// Html.fromHtml turns markup and entities into plain text, so "A &amp; B" becomes "A &
			// B".
			if (jsonObject.has("Description") && !jsonObject.isNull("Description"))
				item.description = Html.fromHtml(jsonObject.getString("Description").trim()).toString();

			if (jsonObject.has("Link") && !jsonObject.isNull("Link"))
				item.link = Html.fromHtml(jsonObject.getString("Link").trim()).toString();

			// A value of 1 means not expired, and any other number, such as 0, sets isExpired to
			// true.
			if (jsonObject.has("Expired") && !jsonObject.isNull("Expired"))
				item.isExpired = jsonObject.getInt("Expired") == 1 ? false : true;

			if (jsonObject.has("SearchId") && !jsonObject.isNull("SearchId"))
				item.searchId = jsonObject.getString("SearchId");

			if (jsonObject.has("ReceiveDt") && !jsonObject.isNull("ReceiveDt"))
				item.recvDate = Html.fromHtml(jsonObject.getString("ReceiveDt").trim()).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Elements that are not objects or that parse to null are skipped, so the list can be shorter
	 * than the array but keeps its order.
	 */
	public static ArrayList<Announcement> valueOf(JSONArray jsonArray) {
		ArrayList<Announcement> items = new ArrayList<Announcement>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Announcement item = Announcement.valueOf(jsonObject);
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
	public boolean onBeforeExecute(Operation operation) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {

	}

	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {

	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
		// Only the status update started by this object is handled.
		if( operation == this.updateAnnouncementStatusOperation ) {
			if( response.getCode() == OperationResponse.RESPONSE_OK ) {
				doOnAction(ACTION_REMOVE);
			} else {
				doOnActionFail();				
			}
		}
		
	}
	
	@Override
	public void onError(Operation operation, String message) {
	}
}
