/*
 * Turns one post entry from a JSON object into a Bookmark and supplies the click handlers a list
 * row uses to open the post, call its contact or remove it. valueOf(JSONObject) builds an instance
 * only when "Reference" is present, fills fields from optional keys, then derives the shown prices
 * and a drawable tag from the programme and urgent flag. The constructor creates an
 * UpdateWatchListStatusOperation and registers this object as its listener. The remove handler's
 * confirm dialog runs that operation, and onExecuteComplete then either notifies the
 * BookmarkActionListener or shows an error dialog.
 */
package com.elriren.app.object;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;

import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.PublicBrowsePostActivity;
import com.elriren.app.listener.BookmarkActionListener;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.UpdateWatchListStatusOperation;
import com.elriren.app.util.AppController;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bookmark extends Browsable implements OperationListener {
	/**
	 * Programme codes compared in valueOf to pick the tag drawable; any other programme value
	 * leaves lable at 0.
	 */
	public static final int PROGRAMME_SALE = 26;
	public static final int PROGRAMME_RENT = 27;
	public static final int PROGRAMME_WANTED = 28;
	public static final int PROGRAMME_PROMOTION = 14;

	/**
	 * Only action code that doOnAction reacts to.
	 */
	private static final int ACTION_REMOVE = 1;

	private boolean recommended = false;
	private String contact = "";
	private String savePrice = "";
	private boolean urgent = false;
	private String title = "";
	private String email = "";

	private String thumbnailURL = "";
	private boolean isOnlineAd = false;
	private boolean isExpired = false;
	private int programme = -1;

	private String usualPrice = "";
	private String reference = "";
	private String info = "";
	private String currency = "";
	private String offerPrice = "";
	private String actualPrice = "";
	/**
	 * Drawable resource id chosen in valueOf from programme and urgent, or 0 when programme
	 * matches none of the four constants.
	 */
	private int lable = 0;
	private String searchId = "";
	private String tag1 = "";
	private String tag2 = "";
	private int markLable = 0;
	/**
	 * References passed to the browse screen on item click; setReferenceList stores the caller's
	 * list as given.
	 */
	private ArrayList<String> referenceList = null;

	private View.OnClickListener onRemoveClickListener = null;
	private View.OnClickListener onItemClickListener = null;
	private View.OnClickListener onCallClickListener = null;
	private UpdateWatchListStatusOperation updateWatchListStatusOperation = null;
	private BookmarkActionListener actionListener = null;

	public Bookmark() {
		super();
		this.referenceList = new ArrayList<String>();

		// The operation is bound to whichever activity is current when this Bookmark is
		// constructed, including construction inside valueOf.
		this.updateWatchListStatusOperation = new UpdateWatchListStatusOperation(
				AppController.getInstance().getCurrentActivity());
		// Registering this object routes the operation's result to onExecuteComplete below.
		this.updateWatchListStatusOperation.setOperationListener(this);

		buildOnClickListener();
	}

	protected void buildOnClickListener() {
		this.onRemoveClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm dialog with an empty title and buttons ordered "no" then "yes", so "yes"
				// arrives as index 1 in the button callback.
				CommonDialog commonDialog = new CommonDialog(
						AppController.getInstance().getCurrentActivity(),
						"",
						AppController
								.getInstance()
								.getResources()
								.getString(
										R.string.dialog_bookmark_remove),
						CommonDialog.Type.DIALOG_COMFIRM,
						new String[] {
								AppController.getInstance().getResources()
										.getString(R.string.button_caption_no),
								AppController.getInstance().getResources()
										.getString(R.string.button_caption_yes) });

				commonDialog
						.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
							@Override
							public void onClick(CommonDialog parent, int which) {
								parent.dismiss();

								// button index 1 is "yes"
								if (which == 1) {
									// Reference and status are set just before execute, so each
									// confirmation sends this bookmark's current reference with
									// DELETED.
									Bookmark.this.updateWatchListStatusOperation
											.setReference(
													Bookmark.this.reference);
									Bookmark.this.updateWatchListStatusOperation
											.setStatus(Status.DELETED);

									// The outcome comes back through onExecuteComplete(Operation,
									// OperationResponse), not here.
									Bookmark.this.updateWatchListStatusOperation
											.execute();
								}
							}
						});

				commonDialog.show();
			}
		};

		this.onItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is looked up at click time, so the intent is started from whatever
				// activity is current then.
				Intent intent = new Intent(AppController.getInstance()
						.getApplicationContext(), PublicBrowsePostActivity.class);
				Activity activity = AppController.getInstance()
						.getCurrentActivity();
				intent.putExtra("BROWSE_POST_REFERENCE", reference);
				// The list extra is added only when the list is non-empty, so the receiving screen
				// gets either no list extra or a non-empty array.
				if (Bookmark.this.referenceList.size() != 0) {
					String[] referenceArgs = new String[Bookmark.this.referenceList
							.size()];
					Bookmark.this.referenceList.toArray(referenceArgs);
					intent.putExtra("BROWSE_POST_REFERENCE_LIST", referenceArgs);
				}
				activity.startActivity(intent);
			}
		};

		this.onCallClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Activity activity = AppController.getInstance()
						.getCurrentActivity();
				intent.setAction(Intent.ACTION_VIEW);
				// stripSeparators drops formatting characters from the contact, e.g. "555-123
				// 4567" becomes "tel:5551234567"; ACTION_VIEW hands the number to a tel: handler
				// rather than placing the call.
				intent.setData(Uri
						.parse("tel:"
								+ PhoneNumberUtils
										.stripSeparators(Bookmark.this.contact)));
				activity.startActivity(intent);
			}
		};
	}

	public void setActionListener(BookmarkActionListener listener) {
		this.actionListener = listener;
	}

	public BookmarkActionListener getActionListener() {
		return actionListener;
	}

	public void setReferenceList(ArrayList<String> referenceList) {
		this.referenceList = referenceList;
	}

	/**
	 * Only ACTION_REMOVE with a listener set reaches onDeleted; in every other case nothing
	 * happens.
	 */
	private void doOnAction(int action) {
		if ((actionListener != null) && (action == ACTION_REMOVE)) {
			actionListener.onDeleted(this);
		}
	}

	/**
	 * Shown when the status update completes with a non-OK code; its single button only dismisses
	 * it.
	 */
	private void doOnActionFail() {
		CommonDialog commonDialog = new CommonDialog(AppController
				.getInstance().getCurrentActivity(), "", AppController
				.getInstance().getResources()
				.getString(R.string.dialog_post_error_action),
				CommonDialog.Type.DIALOG_ERROR, new String[] { AppController.getInstance()
						.getResources()
						.getString(R.string.button_caption_ok) });

		commonDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onClick(CommonDialog parent, int which) {
				parent.dismiss();
			}
		});

		commonDialog.show();
	}

	public boolean isRecommended() {
		return recommended;
	}

	public String getContact() {
		return contact;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public String getEmail() {
		return email;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public boolean isOnlineAd() {
		return isOnlineAd;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public int getProgramme() {
		return programme;
	}

	public String getUsualPrice() {
		return usualPrice;
	}

	public String getOfferPrice() {
		return offerPrice;
	}

	public String getActualPrice() {
		return actualPrice;
	}

	public String getSavePrice() {
		return savePrice;
	}

	public String getReference() {
		return reference;
	}

	public String getInfo() {
		return info;
	}

	public String getCurrency() {
		return currency;
	}

	public int getLable() {
		return lable;
	}

	public String getSearchId() {
		return searchId;
	}

	public int getMarkLable() {
		return markLable;
	}

	public String getTitle() {
		return title;
	}

	public String getTag1() {
		return tag1;
	}

	public String getTag2() {
		return tag2;
	}

	public View.OnClickListener getOnRemoveClickListener() {
		return onRemoveClickListener;
	}

	public View.OnClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public View.OnClickListener getOnCallClickListener() {
		return onCallClickListener;
	}

	/**
	 * Returns null when "Reference" is absent; when it is present but null, reference stays "".
	 * Any exception while reading, such as getInt on a non-numeric value, is caught and the partly
	 * filled bookmark is returned with later fields at their defaults.
	 */
	public static Bookmark valueOf(JSONObject json) {
		Bookmark bookmark = null;
		try {
			if (json.has("Reference")) {
				bookmark = new Bookmark();
				if (!json.isNull("Reference")) {
					bookmark.reference = json.getString("Reference").trim();
				}
			}

			if (bookmark != null) {
				// Currency is read before the prices because each price string is prefixed with
				// it.
				bookmark.currency = "";
				if ((json.has("Currency")) && (!json.isNull("Currency"))) {
					bookmark.currency = Html.fromHtml(
							json.getString("Currency").trim()).toString();
				}
				if (json.has("IsRecom") && !json.isNull("IsRecom")) {
					// Only the integer 1 marks a bookmark as recommended.
					bookmark.recommended = json.getInt("IsRecom") == 1 ? true
							: false;
				}
				if (json.has("Urgent") && !json.isNull("Urgent")) {
					// Any Urgent value other than "N" in either case counts as urgent, including
					// an empty string.
					bookmark.urgent = !json.getString("Urgent")
							.equalsIgnoreCase("N");
				}

				if (json.has("Email") && !json.isNull("Email")) {
					bookmark.email = json.getString("Email").trim();
				}

				// A blank thumbnail value leaves thumbnailURL as "" instead of normalising it.
				if ((json.has("ImgUrlT")) && (!json.isNull("ImgUrlT"))
						&& (!json.getString("ImgUrlT").trim().equals(""))) {
					bookmark.thumbnailURL = Net.normalizaURL(json
							.getString("ImgUrlT").trim());
				}

				if (json.has("DetReq") && !json.isNull("DetReq")) {
					// The flag is inverted: any DetReq other than 1 marks the post as an online
					// ad.
					bookmark.isOnlineAd = json.getInt("DetReq") != 1 ? true
							: false;
				}
				if (json.has("Programme") && !json.isNull("Programme")) {
					bookmark.programme = json.getInt("Programme");
				}
				// With currency "$" and SavePrice 12.5 this gives "$ 12.50"; with no currency the
				// string starts with a space. String.format uses the default locale, so the
				// decimal separator may be a comma.
				if (json.has("SavePrice") && !json.isNull("SavePrice")) {
					bookmark.savePrice = bookmark.currency
							+ " "
							+ String.format("%.2f",
							new Object[] { Double.valueOf(json
									.getDouble("SavePrice")) });
				}

				if (json.has("Title") && !json.isNull("Title")) {
					// Newlines become <br> before Html.fromHtml so line breaks survive HTML
					// parsing, which would otherwise collapse them; entities are decoded too.
					bookmark.title = Html.fromHtml(
							json.getString("Title").trim()
									.replace("\n", "<br>")).toString();
				}

				if (json.has("Tag1") && !json.isNull("Tag1")) {
					bookmark.tag1 = Html.fromHtml(
							json.getString("Tag1").trim()
									.replace("\n", "<br>")).toString();
				}
				if (json.has("Tag2") && !json.isNull("Tag2")) {
					bookmark.tag2 = Html.fromHtml(
							json.getString("Tag2").trim()
									.replace("\n", "<br>")).toString();
				}
				if (json.has("Contact") && !json.isNull("Contact")) {
					bookmark.contact = json.getString("Contact").trim();
					// Strips carriage returns and line feeds so the number is a single line for
					// display and dialing.
					try {
						bookmark.contact = bookmark.contact.replaceAll("[\n\r]", "");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (json.has("UPrice") && !json.isNull("UPrice")) {
					bookmark.usualPrice = bookmark.currency
							+ " "
							+ String.format("%.2f",
							new Object[] { Double.valueOf(json
									.getDouble("UPrice")) });
				}
				if (json.has("OPrice") && !json.isNull("OPrice")) {
					bookmark.offerPrice = bookmark.currency
							+ " "
							+ String.format("%.2f",
							new Object[] { Double.valueOf(json
									.getDouble("OPrice")) });
				}
				if (json.has("SearchId") && !json.isNull("SearchId")) {
					bookmark.searchId = json.getString("SearchId");
				}
				if (json.has("Info") && !json.isNull("Info")) {
					String test = json.getString("Info").trim()
							.replace("\n", "<br>");

					bookmark.info = Html.fromHtml(test).toString();
				}

				if (json.has("IsExpired") && !json.isNull("IsExpired")) {
					bookmark.isExpired = json.getInt("IsExpired") == 1 ? true
							: false;
				}
				// The identity checks against "" rely on these fields starting as the "" literal
				// and being replaced only by newly formatted strings when a price key exists. With
				// only UPrice 100 and currency "$", offer and actual become "$ 100.00" and usual
				// is cleared. With OPrice alone or with both prices, actual takes the offer price.
				// With neither, all three stay "".
				if ((bookmark.usualPrice != "") && (bookmark.offerPrice == "")) {
					bookmark.offerPrice = bookmark.usualPrice;
					bookmark.actualPrice = bookmark.usualPrice;
					bookmark.usualPrice = "";
				} else if ((bookmark.usualPrice == "")
						&& (bookmark.offerPrice != "")) {
					bookmark.actualPrice = bookmark.offerPrice;
				} else if ((bookmark.usualPrice != "")
						&& (bookmark.offerPrice != "")) {
					bookmark.actualPrice = bookmark.offerPrice;
				}

				// For example programme 27 with urgent true selects tag_urgent_rent, and with
				// urgent false selects tag_rent.
				if (bookmark.programme == PROGRAMME_SALE) {
					bookmark.lable = (bookmark.urgent ? R.drawable.tag_urgent_sale
							: R.drawable.tag_sale);
				} else if (bookmark.programme == PROGRAMME_RENT) {
					bookmark.lable = (bookmark.urgent ? R.drawable.tag_urgent_rent
							: R.drawable.tag_rent);
				} else if (bookmark.programme == PROGRAMME_WANTED) {
					bookmark.lable = (bookmark.urgent ? R.drawable.tag_urgent_wanted
							: R.drawable.tag_wanted);
				} else if (bookmark.programme == PROGRAMME_PROMOTION) {
					bookmark.lable = (bookmark.urgent ? R.drawable.tag_urgent_promotion
							: R.drawable.tag_promotion);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bookmark;
	}

	/**
	 * Elements that are not objects, or that lack "Reference", are skipped; the rest keep their
	 * array order.
	 */
	public static ArrayList<Bookmark> valueOf(JSONArray json) {
		ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
		for (int i = 0; i < json.length(); i++) {
			try {
				JSONObject postData = json.getJSONObject(i);
				Bookmark bookmark = valueOf(postData);
				if (bookmark != null) {
					bookmarks.add(bookmark);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bookmarks;
	}

	@Override
	public boolean onBeforeExecute(Operation operation) {
		return true;
	}

	@Override
	public void onExecuteComplete(Operation operation,
			OperationResponse operationResponse) {
		// Only the status update created in the constructor is handled; results of other
		// operations are ignored.
		if (operation == this.updateWatchListStatusOperation) {
			if (operationResponse.getCode() == OperationResponse.RESPONSE_OK) {
				doOnAction(ACTION_REMOVE);
			} else {
				doOnActionFail();
			}
		}
	}

	@Override
	public void onExecuteComplete(Operation operation,
			ArrayList<? extends Object> result) {

	}

	@Override
	public void onExecuteComplete(Operation operation, Object result) {

	}

	/**
	 * Errors reported through this callback produce no dialog and no listener call.
	 */
	@Override
	public void onError(Operation operation, String message) {

	}

}
