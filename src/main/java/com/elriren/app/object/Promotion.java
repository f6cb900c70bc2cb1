/*
 * Models a promotion parsed from server JSON by the static valueOf methods, and wires its UI
 * actions as click listeners built once in the constructor for views to attach. Redeem and remove
 * first ask for confirmation in a CommonDialog, then set the shared status field and run this
 * object's own UpdatePromotionStatusOperation. The result comes back through onExecuteComplete,
 * which reads that same status to tell the action listener whether the promotion was redeemed or
 * deleted, or shows an error dialog on failure. When a QR check is required, confirming redeem
 * opens the scanner instead of calling redeem.
 */
package com.elriren.app.object;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;

import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.CommonDialog.Type;
import com.elriren.app.activity.ScanQRCodeActivity;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.listener.PromotionActionListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.UpdatePromotionStatusOperation;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The description text shown by the description dialog and filled in valueOf is not declared here,
 * so it comes from Browsable.
 */
public class Promotion extends Browsable implements OperationListener {

	public String getContact() {
		return contact;
	}

	/**
	 * Internal codes passed to doOnAction to pick which listener method fires; they are only
	 * compared, never sent to the server.
	 */
	private static final int ACTION_DELETE  = 1;
	private static final int ACTION_REDEEM	= 2;
	
	private String recvDate = "";
	private String age = "";
	private String imageURL = "";
	private String reference = "";
	private String expDate = "";
	/**
	 * Shared state between the request and its reply: redeem and remove set it before executing
	 * the operation, and onExecuteComplete reads it afterwards to choose the callback. It is not
	 * restored if the request fails.
	 */
	private Status status = Status.UNKNOWN;
	private boolean isExpired = false;
	/**
	 * Set from IsDefault equal to 1; when true, valueOf forces status to REDEEM after all other
	 * keys are read.
	 */
	private boolean isDefault = false;
	private PromotionType type = PromotionType.UNKNOWN;
	private String searchId = "";
	/**
	 * These stay 0 when the JSON lacks the coordinate keys, so the map listener then routes to
	 * 0,0.
	 */
	private double lng = 0, lat = 0;
	private String address = "";
	private String avatarUrl = "";
	private String company = "";
	private String title = "";
	private String contact = "";
	
	private OnClickListener onRedeemClickListener = null;
	private OnClickListener onRemoveClickListener = null;
	private OnClickListener onDescriptionClickListener = null;
	private OnClickListener onMapClickListener = null;
	private OnClickListener onCallClickListener = null;
	
	/**
	 * One operation per promotion, reused by both redeem and remove; the completion callback
	 * recognises it by identity.
	 */
	private UpdatePromotionStatusOperation updatePromotionStatusOperation = null;
	private PromotionActionListener actionListener = null;
	/**
	 * Set from QRReq equal to 1; when true, the redeem listener starts the QR scanner instead of
	 * redeeming directly.
	 */
	private boolean isVerifyRequire = false;
	
	public Promotion() {
		super();

		// Bound to whatever activity AppController reports as current at construction, which
		// includes every Promotion created while parsing JSON.
		updatePromotionStatusOperation 	= new UpdatePromotionStatusOperation(AppController.getInstance().getCurrentActivity());
		updatePromotionStatusOperation.setOperationListener(this);
		
		// Each listener below is created once per object, so the getters return the same instance
		// every time, and it reads the fields as they are at click time.
		onRedeemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog dailog;
				
				// Both dialogs use the same two captions, no then yes, so button index 1 means
				// yes; the QR variant also formats the company name into its message.
				if (isVerifyRequire) {
					dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
							AppController.getInstance().getResources().getString(R.string.dialog_promotion_redeem_require_qr, company),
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
							if (which == 1) {
								// Only opens the scanner with this reference; status is left
								// unchanged here, so no completion callback follows from this
								// path.
								scanQR();
							}
						}
					});
					dailog.show();
				}
				else {
					dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
							AppController.getInstance().getResources().getString(R.string.dialog_promotion_redeem),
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
							if (which == 1) {
								redeem();
							}
						}
					});
					dailog.show();
				}
			}
		};
		
		onRemoveClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
						AppController.getInstance().getResources().getString(R.string.dialog_promotion_remove),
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
						if (which == 1) {
							// Must be set before execute, since the completion callback inspects
							// status to report a deletion; e.g. SOFT_DELETED here leads to
							// actionListener.onDeleted on a RESPONSE_OK reply.
							status = Status.SOFT_DELETED;
							
							updatePromotionStatusOperation.setReference(reference);
							updatePromotionStatusOperation.setStatus(status);
							updatePromotionStatusOperation.execute();
						}
					}
				});
				dailog.show();
			}
		};

		onDescriptionClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the decoded description with a single OK button that only dismisses the
				// dialog.
				CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
						description,
						Type.DIALOG_NONE,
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
		};
		
		onMapClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Directions request from the device position held by AppController to this
				// promotion, each point written as lat,lng; e.g. origin 1.5,2.5 and target 3.0,4.0
				// give saddr=1.5,2.5 and daddr=3.0,4.0.
				intent.setData(
						Uri.parse(
								"http://maps.google.com/maps?saddr=" +
								AppController.getInstance().getLat() + "," + AppController.getInstance().getLng() +
								"&daddr=" +
								lat + "," + lng
						)
				);
				// Names an explicit maps activity, so startActivity throws
				// ActivityNotFoundException on devices without that app installed.
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				AppController.getInstance().getCurrentActivity().startActivity(intent);
			}
		};
		
		onCallClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// stripSeparators keeps only dialable characters, e.g. contact 012-345 678 becomes
				// tel:012345678; ACTION_VIEW on a tel: URI opens the dialer without placing the
				// call.
				intent.setData(Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(contact)));
				AppController.getInstance().getCurrentActivity().startActivity(intent);
			}
		};
	}

	/**
	 * Starts the scanner from the AppController context rather than the current activity, so
	 * FLAG_ACTIVITY_NEW_TASK is needed whenever that context is not an activity.
	 */
	private void scanQR() {
		Intent intent = new Intent(AppController.getInstance(), ScanQRCodeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The scanner receives the action code ACTION_SCAN_QR_REDEEM together with this promotion's reference.
		intent.putExtra("QR_ACTION", Const.ACTION_SCAN_QR_REDEEM);
		intent.putExtra("QR_REFERENCE", reference);
		
		AppController.getInstance().startActivity(intent);
	}

	/**
	 * Sends the REDEEM status without any dialog; the reply arrives later in onExecuteComplete,
	 * which then calls onRedeemed on success.
	 */
	public void redeem() {
		status = Status.REDEEM;
		
		updatePromotionStatusOperation.setReference(reference);
		updatePromotionStatusOperation.setStatus(status);
		updatePromotionStatusOperation.execute();
	}

	public String getReceiveDate() {
		return recvDate;
	}
	
	public String getExpiredDate() {
		return expDate;
	}
	
	public String getAge() {
		return age;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getReference() {
		return reference;
	}

	public boolean isExpired() {
		return isExpired;
	}
	
	public boolean isDefault() {
		return isDefault;
	}
	
	public PromotionType getType() {
		return type;
	}

	public String getSearchId() {
		return searchId;
	}

	public Status getStatus() {
		return status;
	}
	
	public double getLng() {
		return lng;
	}
	
	public double getLat() {
		return lat;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getAvatarURL() {
		return avatarUrl;
	}
	
	public String getCompany() {
		return company;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Changing status while a request is running changes which callback onExecuteComplete fires,
	 * since it reads status only when the reply arrives.
	 */
	public void setStatus(Status s) {
		status = s;
	}
	
	public OnClickListener getOnRedeemClickListener() {
		return onRedeemClickListener;
	}
	
	public OnClickListener getOnRemoveClickListener() {
		return onRemoveClickListener;
	}
	
	public OnClickListener getOnDescriptionClickListener() {
		return onDescriptionClickListener;
	}
	
	public OnClickListener getOnMapClickListener() {
		return onMapClickListener;
	}
	
	public OnClickListener getOnCallClickListener() {
		return onCallClickListener;
	}
	
	public void setActionListener(PromotionActionListener l) {
		actionListener = l;
	}
	
	public PromotionActionListener getActionListener() {
		return actionListener;
	}
	
	/**
	 * Without an action listener the outcome is dropped; type values other than the two action
	 * codes do nothing.
	 */
	private void doOnAction(int type) {
		if (actionListener != null) {
			if (type == ACTION_REDEEM) {
				actionListener.onRedeemed(this);
			}
			else if (type == ACTION_DELETE) {
				actionListener.onDeleted(this);
			}		
		}
	}

	/**
	 * Reports any non-OK reply in a dialog on the current activity; the status field keeps the
	 * value set before the request.
	 */
	private void doOnActionFail() {
		CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
				AppController.getInstance().getResources().getString(R.string.dialog_promotion_error_action),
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

	/**
	 * Returns null when the Reference key is absent, so callers must check; a present but null
	 * Reference still yields a promotion with an empty reference. Every other key is optional and
	 * left at its default when missing or null. The second try block catches any parsing error, so
	 * a bad value stops the reading of later keys, but the partly filled promotion is still
	 * returned.
	 */
	public static Promotion valueOf(JSONObject jsonObject, Context context) {
		Promotion item = null;
		String temp = "";
		
		try {
			if (jsonObject.has("Reference")) {
				item = new Promotion();
				if (!jsonObject.isNull("Reference")) item.reference = jsonObject.getString("Reference");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return item;
		}
		
		try {
			if (item != null) {
				if (jsonObject.has("ReceiveDt") && !jsonObject.isNull("ReceiveDt")) {
					temp = jsonObject.getString("ReceiveDt").trim();
					// Html.fromHtml turns markup and entities into plain text, e.g. 2 &amp; 3
					// becomes 2 & 3; the same decoding is used for Description and Ago.
					item.recvDate = Html.fromHtml(temp).toString();
				}

				if (jsonObject.has("ExpiredDt") && !jsonObject.isNull("ExpiredDt")) {
					temp = jsonObject.getString("ExpiredDt").trim();
					// A trimmed value shorter than 16 characters is kept whole.
					if (temp.length() > 16) temp = temp.substring(0, 16); // keep only the first 16 characters of the received value
					
					item.expDate = Html.fromHtml(temp).toString();
				}
				
				if (jsonObject.has("Description") && !jsonObject.isNull("Description")) {
					temp = jsonObject.getString("Description").trim();
					item.description = Html.fromHtml(temp).toString();
				}

				if (jsonObject.has("Ago") && !jsonObject.isNull("Ago")) {
					temp = jsonObject.getString("Ago").trim();
					item.age = Html.fromHtml(temp).toString();
				}

				if (jsonObject.has("Expired") && !jsonObject.isNull("Expired")) {
					item.isExpired = !(jsonObject.getInt("Expired") == 1);
				}

				if (jsonObject.has("IsDefault") && !jsonObject.isNull("IsDefault")) {
					item.isDefault = (jsonObject.getInt("IsDefault") == 1);
				}
				
				if (jsonObject.has("SurpriseType") && !jsonObject.isNull("SurpriseType")) {
					// Codes outside 0 to 4 map to UNKNOWN.
					item.type = PromotionType.fromInt(jsonObject.getInt("SurpriseType"));
				}
				
				if (jsonObject.has("Image") && !jsonObject.isNull("Image")) {
					temp = jsonObject.getString("Image").trim();
					// A value starting with a backslash is taken as relative and prefixed with the
					// url_content resource before normalising; any other value is normalised as
					// given.
					if (temp.startsWith("\\")) {
						item.imageURL = Net.normalizaURL(AppController.getInstance().getResources().getString(R.string.url_content) + jsonObject.getString("Image").trim());
					}
					else {
						item.imageURL = Net.normalizaURL(jsonObject.getString("Image").trim());
					}
				}
				
				if (jsonObject.has("SearchId") && !jsonObject.isNull("SearchId")) {
					item.searchId = jsonObject.getString("SearchId");
				}
				
				if (jsonObject.has("Status") && !jsonObject.isNull("Status")) {
					item.status = Status.fromInt(jsonObject.getInt("Status"));
				}
				
				if (jsonObject.has("QRReq") && !jsonObject.isNull("QRReq")) {
					item.isVerifyRequire = (jsonObject.getInt("QRReq") == 1);
				}
				
				// Key lookups are case-sensitive, so these must match the server's spelling
				// exactly, including Longtitude and the lower-case latitude.
				if (jsonObject.has("Longtitude") && !jsonObject.isNull("Longtitude")) {
					item.lng = jsonObject.getDouble("Longtitude");
				}
				if (jsonObject.has("latitude") && !jsonObject.isNull("latitude")) {
					item.lat = jsonObject.getDouble("latitude");
				}
				
				if (jsonObject.has("Address") && !jsonObject.isNull("Address")) {
					item.address = jsonObject.getString("Address").trim();
				}
				
				if (jsonObject.has("AvatarUrl") && !jsonObject.isNull("AvatarUrl")) {
					item.avatarUrl = Net.normalizaURL(jsonObject.getString("AvatarUrl").trim());
				}
				
				if (jsonObject.has("Company") && !jsonObject.isNull("Company")) {
					item.company = jsonObject.getString("Company").trim();
				}
				
				if (jsonObject.has("Title") && !jsonObject.isNull("Title")) {
					item.title = jsonObject.getString("Title").trim();
				}
				if (jsonObject.has("Contact") && !jsonObject.isNull("Contact")) {
					item.contact = jsonObject.getString("Contact").trim();
					// The inner catch keeps a failure here from skipping the isDefault override
					// below.
					try {
						// Removes carriage returns and line feeds before the number goes into the
						// tel: URI; e.g. a contact split over two lines as 0123 and 456 becomes
						// 0123456.
						item.contact = item.contact.replaceAll("[\n\r]", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// default promotions are treated as already redeemed
				if (item.isDefault) {
					// Runs after Status has been read, so it overrides any value the server sent.
					item.status = Status.REDEEM;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Keeps array order and skips entries that are not objects or that valueOf rejects for lacking
	 * Reference; an empty array gives an empty list, never null.
	 */
	public static ArrayList<Promotion> valueOf(JSONArray jsonArray, Context context) {
		Promotion item = null;
		ArrayList<Promotion> items = new ArrayList<Promotion>();
		int n = jsonArray.length();
		JSONObject jsonObject;
		
		for (int i = 0; i < n; i++) {
			try {				
				jsonObject = jsonArray.getJSONObject(i);
				
				if ((item = valueOf(jsonObject, context)) != null) {
					items.add(item);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return items;
	}

	/**
	 * Always lets the operation proceed.
	 */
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
		// Identity check, so only replies to this promotion's own operation are handled.
		if (operation == updatePromotionStatusOperation) {
			if (response.getCode() == OperationResponse.RESPONSE_OK) {
				// Success reports according to the status set before the request; any other
				// status, such as one set through setStatus, reports nothing.
				if (status == Status.REDEEM) {
					doOnAction(ACTION_REDEEM);
				}
				else if (status == Status.SOFT_DELETED) {
					doOnAction(ACTION_DELETE);
				}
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
