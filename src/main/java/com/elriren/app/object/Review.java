/*
 * Models one review parsed from server JSON by valueOf, keyed on its Id. Only the no-argument
 * constructor calls init, which builds the status operation and the remove listener. The remove
 * flow asks for confirmation in a CommonDialog, then runs UpdateReviewStatusOperation with the
 * item reference, review id and DELETED status. The reply returns through onExecuteComplete, which
 * tells the action listener the review was deleted or shows an error dialog.
 */
package com.elriren.app.object;

import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;

import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.CommonDialog.Type;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.listener.ReviewActionListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.UpdateReviewStatusOperation;
import com.elriren.app.util.AppController;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Review implements OperationListener {

	/**
	 * Sole action code passed to doOnAction, from a successful remove.
	 */
	private static final int ACTION_REMOVE 	= 1;
	
	private boolean isPoster = false;
	private double rating = 0;
	private String avatarURL = "";
	private String nick = "";
	private int id = 0;
	private String searchId = "";
	private String writerId = "";
	private String writerDate = "";
	private String itemReference = "";
	private String age = "";
	private String content = "";

	private OnClickListener onRemoveClickListener = null;

	/**
	 * Created only in init and matched by identity in the completion callback.
	 */
	private UpdateReviewStatusOperation updateReviewStatusOperation = null;
	private ReviewActionListener actionListener = null;

	public Review() {
		super();
		
		init();
	}

	/**
	 * Skips init, so objects built here have no status operation and getOnRemoveClickListener
	 * returns null; only the four given fields are set.
	 */
	public Review(String itemReference, String writerId, String content, double rating) {
		super();
		
		this.itemReference  	= itemReference;
		this.writerId 			= writerId;
		this.content			= content;
		this.rating				= rating;
	}
	
	/**
	 * Protected, so a subclass can replace it; the operation is bound to the activity
	 * AppController reports as current when init runs.
	 */
	protected void init() {
		updateReviewStatusOperation 	= new UpdateReviewStatusOperation(AppController.getInstance().getCurrentActivity());
		updateReviewStatusOperation.setOperationListener(this);
		
		onRemoveClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
						AppController.getInstance().getResources().getString(R.string.dialog_review_remove),
						Type.DIALOG_COMFIRM,
						new String[] {
							AppController.getInstance().getResources().getString(R.string.button_caption_no),
							AppController.getInstance().getResources().getString(R.string.button_caption_yes)
							}
						);

				dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
					@Override
					public void onClick(CommonDialog parent, int which) {
						parent.dismiss();
						// Index 1 is the second caption, yes; any other button only dismisses.
						if (which == 1) {
							// The request carries the reviewed item's reference and this review's
							// id, both as parsed by valueOf; no local field changes, so an OK
							// reply always maps to a removal.
							updateReviewStatusOperation.setReference(itemReference);
							updateReviewStatusOperation.setId(id);
							updateReviewStatusOperation.setStatus(Status.DELETED);
							updateReviewStatusOperation.execute();
						}
					}
				});
				dailog.show();
			}
		};
	}
	
	public void setActionListener(ReviewActionListener l) {
		actionListener = l;
	}
	
	public ReviewActionListener getActionListener() {
		return actionListener;
	}
	
	/**
	 * Without an action listener the successful removal is not reported anywhere.
	 */
	private void doOnAction(int type) {
		if (actionListener != null) {
			if (type == ACTION_REMOVE) {
				actionListener.onDeleted(this);
			}		
		}
	}

	/**
	 * Shown for any non-OK reply to the status operation.
	 */
	private void doOnActionFail() {
		CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
				AppController.getInstance().getResources().getString(R.string.dialog_review_error_action),
				Type.DIALOG_ERROR,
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
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public boolean isPoster() {
		return isPoster;
	}
	
	public double getRating() {
		return rating;
	}
	
	public void setRating(double rating) {
		this.rating = rating;
	}
	
	public String getAvatarURL() {
		return avatarURL;
	}

	public String getNick() {
		return nick;
	}
	
	public int getId() {
		return id;
	}

	public String getWriterId() {
		return writerId;
	}
	
	public void setWriterId(String writerId) {
		this.writerId = writerId;
	}
	
	public String getWriterDate() {
		return writerDate;
	}
	
	public String getItemReference() {
		return itemReference;
	}

	public String getAge() {
		return age;
	}
	
	public String getSearchId() {
		return searchId;
	}

	public OnClickListener getOnRemoveClickListener() {
		return onRemoveClickListener;
	}
	
	/**
	 * Returns null when the Id key is absent; a present but null Id gives a review with id 0. A
	 * single try block covers every key, so an error while reading one field returns the review
	 * with only the earlier fields filled.
	 */
	public static Review valueOf(JSONObject jsonObject) {
		Review item = null;
		String temp = "";
		
		try {
			if (jsonObject.has("Id")) {
				item = new Review();
				if (!jsonObject.isNull("Id")) item.id = jsonObject.getInt("Id");
			}
		
			if (item != null) {
				if (jsonObject.has("IsPoster") && !jsonObject.isNull("IsPoster")) {
					item.isPoster = (jsonObject.getInt("IsPoster") == 1);
				}
				
				if (jsonObject.has("Rating") && !jsonObject.isNull("Rating")) {
					item.rating = jsonObject.getDouble("Rating");
				}
				
				// Values that are blank after trimming are skipped, so avatarURL keeps its
				// default.
				if (jsonObject.has("AvatarUrl") && !jsonObject.isNull("AvatarUrl") && !jsonObject.getString("AvatarUrl").trim().equals("")) {
					item.avatarURL = Net.normalizaURL(jsonObject.getString("AvatarUrl").trim());
				}
				
				if (jsonObject.has("Name") && !jsonObject.isNull("Name")) {
					temp = jsonObject.getString("Name").trim();
					item.nick = Html.fromHtml(temp).toString();
				}
				
				if (jsonObject.has("Content") && !jsonObject.isNull("Content")) {
					temp = jsonObject.getString("Content").trim();
					// Newlines become <br> before decoding because Html.fromHtml treats raw
					// newlines as spaces; e.g. Good and food on two lines come back with their
					// line break instead of as Good food.
					item.content = Html.fromHtml(temp.replace("\n", "<br>")).toString();
				}
				
				if (jsonObject.has("WriterId") && !jsonObject.isNull("WriterId")) {
					item.writerId = jsonObject.getString("WriterId").trim();
				}
				
				if (jsonObject.has("WriteDt") && !jsonObject.isNull("WriteDt")) {
					item.writerDate = jsonObject.getString("WriteDt").trim();
				}
				
				if (jsonObject.has("Reference") && !jsonObject.isNull("Reference")) {
					item.itemReference = jsonObject.getString("Reference").trim();
				}

				if (jsonObject.has("Ago") && !jsonObject.isNull("Ago")) {
					// Trimmed but, unlike Name and Content, not passed through Html.fromHtml.
					item.age = jsonObject.getString("Ago").trim();
				}
				
				if (jsonObject.has("SearchId") && !jsonObject.isNull("SearchId")) {
					item.searchId = jsonObject.getString("SearchId");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Keeps array order and skips entries that are not objects or that lack Id; an empty array
	 * gives an empty list.
	 */
	public static ArrayList<Review> valueOf(JSONArray jsonArray) {
		Review item = null;
		ArrayList<Review> items = new ArrayList<Review>();
		int n = jsonArray.length();
		JSONObject jsonObject;
		
		for (int i = 0; i < n; i++) {
			try {				
				jsonObject = jsonArray.getJSONObject(i);
				
				if ((item = valueOf(jsonObject)) != null) {
					items.add(item);
				}
			}
			catch (Exception e) {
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
	public void onExecuteComplete(Operation operation, ArrayList<?> result) {

	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {
	}

	@Override
	public void onExecuteComplete(Operation operation, OperationResponse response) {
		// Identity check, so only replies to this review's own operation are handled; RESPONSE_OK
		// leads to onDeleted.
		if (operation == updateReviewStatusOperation) {
			if (response.getCode() == OperationResponse.RESPONSE_OK) {
				doOnAction(ACTION_REMOVE);
			}
			else {
				doOnActionFail();
			}
		}
	}

	@Override
	public void onError(Operation operation, String code) {
	}
}
