/*
 * Lets a signed-in user compose a new post and hands it off for submission. The draft lives in
 * newPost: onCreate seeds it from the profile, onItemSelected fills in the spinner choices, and
 * onActivityResult merges in what the detail screen returns. Six image tiles call back into
 * onAction and onUploadError. The accept menu item runs proceed(), which runs every check, lists
 * all failures in one dialog and, after a confirming Yes, finishes with RESULT_OK and sends the
 * request as a local broadcast. Back, Up without a parent activity, and the cancel item all run
 * cancel(), which asks for confirmation only when the draft differs from its starting values.
 */
package com.elriren.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.elriren.app.R;
import com.elriren.app.adapter.DropDownAdapter;
import com.elriren.app.listener.AsyncResponse;
import com.elriren.app.listener.EditableImageViewActionListener;
import com.elriren.app.object.AviaryApiKeyReader;
import com.elriren.app.object.BoostPackageView;
import com.elriren.app.object.Condition;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.EditableImageView;
import com.elriren.app.object.Post;
import com.elriren.app.object.PromotionType;
import com.elriren.app.object.SubmitPostRequest;
import com.elriren.app.object.UserProfile;
import com.elriren.app.object.UserType;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;
import com.galvemex.android.util.CurrencyTextWatcher;

import java.util.ArrayList;

/**
 * The activity itself is the listener for the spinners, the detail field's click, the key reader
 * task, spinner touches and the image tiles, so each callback below first checks which source
 * fired.
 */
public class WritePostActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, AsyncResponse, View.OnTouchListener, EditableImageViewActionListener {

	private EditText detail;
	private EditText usualPrice;
	private EditText offerPrice;
	private Spinner category;
	private Spinner programe;
	private Spinner promotionType;
	private View adCoverLayer2;
	private View promotionTypeLayout;
	private View boostLayout;

	/**
	 * Holds the six tiles in resource order image_adcover_1 to 6. Index 0 is the cover photo that
	 * proceed() requires, and indexes 0 to 5 drive whether adCoverLayer2 is shown in onAction.
	 */
	private ArrayList<EditableImageView> images;
	/**
	 * Tiles that have already been retried once after an upload error. Entries are only ever
	 * added, so the limit lasts for the whole life of the activity.
	 */
	private ArrayList<EditableImageView> retriedUploads = new ArrayList<EditableImageView>();

	private UserProfile profile;

	/**
	 * The draft post. Title, description, location, condition and festival are set only through
	 * the detail screen; the activity keeps no other copy of them.
	 */
	private Post newPost;

	private BoostPackageView boostPackageView;

	/**
	 * Each watcher is attached to its price field in onCreate. cancel() and proceed() read from
	 * them both the numeric value and the string value of the field.
	 */
	private CurrencyTextWatcher currencyTextWatcherUsualPrice = null;
	private CurrencyTextWatcher currencyTextWatcherOfferPrice = null;

	/**
	 * Items for the promotion type spinner, one for each value from 0 to PromotionType.MAX.
	 */
	private ArrayList<DropDownListItem> data;

	private AviaryApiKeyReader keyReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AppController.getInstance().getAccess().isValid())
			profile = AppController.getInstance().getProfile();

		setContentView(R.layout.activity_write_post);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setDisplayShowTitleEnabled(true);

		// Passed to both price watchers below, so the two prices use the user's profile currency.
		String currency = profile.getCurrency();

		// The draft starts with the profile's user id and location. cancel() compares lat and lng
		// back against the profile to decide whether the user changed anything.
		newPost = new Post();

		newPost.setUserId(profile.getUserId());
		newPost.setLat(profile.getLat());
		newPost.setLng(profile.getLng());
		newPost.setAddress(profile.getAddress());

		detail = (EditText) findViewById(R.id.edit_post_detail);
		detail.setOnClickListener(this);

		images = new ArrayList<EditableImageView>();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Looks up each tile by building its resource name at run time, registers this activity
		// for the tile's callbacks, and sizes it to a third of the screen width.
		for (int i = 1; i <= 6; i++) {
			int id = getResources().getIdentifier("image_adcover_" + String.valueOf(i), "id", getApplicationContext().getPackageName());

			EditableImageView image = (EditableImageView) findViewById(id);
			image.setActionListener(this);
			images.add(image);

			RelativeLayout layout = (RelativeLayout) findViewById(id);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
			params.width = displayMetrics.widthPixels / 3;
			// Integer division happens before the multiply. At 1080 px wide the width is 360 and
			// the height (360 / 6) * 5 = 300; at 1081 px the width is still 360.
			params.height = (params.width / 6) * 5;

			layout.setLayoutParams(params);
		}

		adCoverLayer2 = findViewById(R.id.layout_post_adcover_2);

		promotionTypeLayout = findViewById(R.id.layout_post_promotion_type);
		// The starting visibility depends on the profile's shake subscription. onItemSelected
		// later overrides it each time a programme is picked, showing the row only for programme
		// 14.
		promotionTypeLayout.setVisibility(AppController.getInstance().getProfile().isSubscribeShake() ? View.VISIBLE : View.GONE);

		promotionType = (Spinner) findViewById(R.id.spinner_post_promotion_type);
		promotionType.setFocusable(true);
		// The spinner needs to be focusable in touch mode so that the requestFocus call in
		// onItemSelected can move focus onto it.
		promotionType.setFocusableInTouchMode(true);
		promotionType.setOnTouchListener(this);
		promotionType.setOnItemSelectedListener(this);

		data = new ArrayList<DropDownListItem>();
		for (int i = 0; i <= PromotionType.MAX.valueOf(); i++) {
			DropDownListItem item = new DropDownListItem();

			// Item 0 gets an empty caption so the spinner can start with no visible choice. Every
			// other caption comes from the string resource promotion_type_<i>.
			if (i == 0)
				item.setCaption("");
			else {
				int id = getResources().getIdentifier("promotion_type_" + String.valueOf(i), "string", getApplicationContext().getPackageName());

				item.setCaption(getString(id));
			}

			item.setValue(PromotionType.fromInt(i).valueOf());

			data.add(item);
		}

		DropDownAdapter dataAdapter = new DropDownAdapter(this, data, false, false);
		promotionType.setAdapter(dataAdapter);

		category = (Spinner) findViewById(R.id.spinner_post_categories);
		// Category selections arrive in onItemSelected, which tells them apart by comparing the
		// parent with this spinner.
		Util.buildCategorySpinner(this, category, this, true, true);
		category.setFocusable(true);
		category.setOnTouchListener(this);

		programe = (Spinner) findViewById(R.id.spinner_post_purpose);
		Util.buildProgrameSpinner(this, programe, this, true, true, true);
		programe.setFocusable(true);
		programe.setOnTouchListener(this);

		usualPrice = (EditText) findViewById(R.id.edit_post_usual_price);
		currencyTextWatcherUsualPrice = new CurrencyTextWatcher(usualPrice, currency);
		usualPrice.addTextChangedListener(currencyTextWatcherUsualPrice);

		offerPrice = (EditText) findViewById(R.id.edit_post_offer_price);
		currencyTextWatcherOfferPrice = new CurrencyTextWatcher(offerPrice, currency);
		offerPrice.addTextChangedListener(currencyTextWatcherOfferPrice);

		// Preselects the profile's category and copies it into the draft. If several items match,
		// the last match wins both the selection and the draft value.
		for (int i = 0; i < category.getAdapter().getCount(); i++) {
			if (profile.getCategory() == (Integer) ((DropDownListItem) category.getAdapter().getItem(i)).getValue()) {
				newPost.setCategory((Integer) ((DropDownListItem) category.getAdapter().getItem(i)).getValue());

				category.setSelection(i);
			}
		}

		boostLayout = findViewById(R.id.text_post_boost_tag);
		boostPackageView = (BoostPackageView) findViewById(R.id.browse_post_boost);
		// The boost view is first built for the programme at position 0. Business users get true
		// as the second argument; onItemSelected rebuilds the view with a narrower flag.
		boostPackageView.build((Integer) ((DropDownListItem) programe.getItemAtPosition(0)).getValue(), profile.getType() == UserType.BUSINESS);

		boostPackageView.setEnabled(AppController.getInstance().getProfile().isSubscribe());

		// The key check runs as a task, and its result comes back through onFinish(source,
		// String).
		keyReader = new AviaryApiKeyReader(this);
		keyReader.setDelegate(this);
		keyReader.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu supplies the accept and cancel items that onOptionsItemSelected routes to
		// proceed() and cancel().
		getMenuInflater().inflate(R.menu.menu_accept_cancel, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure. For
				// more details, see the Navigation pattern on Android Design:
				//
				// http://developer.android.com/design/patterns/navigation.html#up-vs-back
				//
				if (NavUtils.getParentActivityIntent(this) == null)
					onBackPressed();
				else
					NavUtils.navigateUpFromSameTask(this);

				break;
			case R.id.action_accept:
				this.proceed();
				break;
			case R.id.action_cancel:
				this.cancel();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Routing Back through cancel() makes sure an edited draft is never dropped without the
		// confirmation dialog.
		this.cancel();
	}

	/**
	 * Returns at once with RESULT_CANCELED when the draft is untouched. Otherwise it shows a
	 * No/Yes dialog and finishes only on Yes.
	 */
	private void cancel() {
		double offerPriceValue = currencyTextWatcherOfferPrice.getNumericValue();
		double usualPriceValue = currencyTextWatcherUsualPrice.getNumericValue();

		int i = 0;
		boolean isImageAdded = false;

		for (i = 0; i < images.size(); i++) {
			if (images.get(i).isContentImage()) {
				isImageAdded = true;
				break;
			}
		}

		// Every one of these conditions must hold for the draft to count as untouched. For
		// example, one image in any tile, or a usual price of 5, is enough to bring up the dialog.
		if (newPost.getTitle().trim().equals("")
			&& newPost.getDescription().trim().equals("")
			&& newPost.getLat() == profile.getLat()
			&& newPost.getLng() == profile.getLng()
			&& newPost.getCondition() == Condition.NA
			&& newPost.getFestival() == 0
			&& offerPriceValue == 0
			&& usualPriceValue == 0
			&& !isImageAdded
			&& newPost.getProgramme() == 0
			&& newPost.getCategory() == profile.getCategory()) {
			this.setResult(RESULT_CANCELED);

			this.finish();
			return;
		}

		CommonDialog dailog = new CommonDialog(this, "", getString(R.string.dialog_post_cancel), CommonDialog.Type.DIALOG_COMFIRM, new String[] { getString(R.string.button_caption_no), getString(R.string.button_caption_yes) });

		dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onClick(CommonDialog parent, int position) {
				parent.dismiss();

				// The buttons are passed as {No, Yes}, so position 1 is Yes. Position 0 only
				// closes the dialog and the user stays on the screen.
				if (position == 1) {
					WritePostActivity.this.setResult(RESULT_CANCELED);

					WritePostActivity.this.finish();
				}
			}
		});

		dailog.show();
	}

	@SuppressLint("UseValueOf")
	private void proceed() {
		String strOfferPrice = currencyTextWatcherOfferPrice.getStringValue();
		String strUsualPrice = currencyTextWatcherUsualPrice.getStringValue();

		double offerPriceValue = currencyTextWatcherOfferPrice.getNumericValue();
		double usualPriceValue = currencyTextWatcherUsualPrice.getNumericValue();

		boolean isError = false;
		boolean isImageAdded = false;
		int i = 0;

		String detailError = "";

		((DropDownAdapter) category.getAdapter()).setError(category, null);
		((DropDownAdapter) programe.getAdapter()).setError(programe, null);

		// The promotion type error is cleared only for programme 14, the only case in which the
		// check further down can set it.
		if (newPost.getProgramme() == 14)
			((DropDownAdapter) promotionType.getAdapter()).setError(promotionType, null);

		offerPrice.setError(null);
		usualPrice.setError(null);

		detail.setError(null);

		if (!images.get(0).isContentImage()) {
			// Html.fromHtml turns the numeric entity into a bullet character. The resulting text
			// is joined to the message, and each entry ends with the platform line separator.
			detailError += Html.fromHtml("&#8226" + getString(R.string.error_post_no_image)) + System.getProperty("line.separator");

			isError = true;
		}

		// This search runs only when the cover check passed, so the no-image message is added at
		// most once.
		if (!isError) {
			for (i = 0; i < images.size(); i++) {
				if (images.get(i).isContentImage()) {
					isImageAdded = true;
					break;
				}
			}

			if (!isImageAdded) {
				detailError += Html.fromHtml("&#8226" + getString(R.string.error_post_no_image)) + System.getProperty("line.separator");

				isError = true;
			}
		}

		// A category value of 0 is treated as nothing chosen. The error is set on the spinner
		// through its adapter and also added to the dialog list.
		if (newPost.getCategory() == 0) {
			((DropDownAdapter) category.getAdapter()).setError(category, getString(R.string.error_category_blank));

			detailError += Html.fromHtml("&#8226" + getString(R.string.error_category_blank)) + System.getProperty("line.separator");

			isError = true;
		}

		if (newPost.getProgramme() == 0) {
			((DropDownAdapter) programe.getAdapter()).setError(programe, getString(R.string.error_programe_blank));

			detailError += Html.fromHtml("&#8226" + getString(R.string.error_programe_blank)) + System.getProperty("line.separator");

			isError = true;
		}

		// Programme 14 also needs a promotion type. It is the same programme for which
		// onItemSelected shows the promotion type row.
		if (newPost.getProgramme() == 14 && newPost.getPromotionType() == PromotionType.UNKNOWN) {
			((DropDownAdapter) promotionType.getAdapter()).setError(promotionType, getString(R.string.error_post_promotion_type_blank));

			detailError += Html.fromHtml("&#8226" + getString(R.string.error_post_promotion_type_blank)) + System.getProperty("line.separator");

			isError = true;
		}

		// A price of zero goes into the post as blank, so a cleared field drops an earlier value.
		if (usualPriceValue != 0)
			newPost.setUsualPrice(strUsualPrice);
		else
			newPost.setUsualPrice("");

		if (offerPriceValue != 0)
			newPost.setOfferPrice(strOfferPrice);
		else
			newPost.setOfferPrice("");

		// These two price checks can both fire. A usual price of 0 with an offer of 10 adds both
		// messages, while a usual price of 50 with an offer of 80 adds only the second.
		if (usualPriceValue == 0 && offerPriceValue != 0) {
			offerPrice.setError(getString(R.string.error_usual_price_empty_offer_price_not_empty));

			detailError += Html.fromHtml("&#8226" + getString(R.string.error_usual_price_empty_offer_price_not_empty)) + System.getProperty("line.separator");

			isError = true;
		}

		if (usualPriceValue < offerPriceValue) {
			offerPrice.setError(getString(R.string.error_usual_price_lest_then_offer_price));
			usualPrice.setError(getString(R.string.error_usual_price_lest_then_offer_price));

			detailError += Html.fromHtml("&#8226" + getString(R.string.error_usual_price_lest_then_offer_price)) + System.getProperty("line.separator");

			isError = true;
		}

		if (newPost.getTitle().trim().equals("")) {
			// The detail field gets an empty error text as its mark, and the wording of the
			// problem goes into the dialog list instead.
			detail.setError("");

			detailError += Html.fromHtml("&#8226" + getString(R.string.error_post_title_blank)) + System.getProperty("line.separator");

			isError = true;
		}

		if (newPost.getDescription().trim().equals("")) {
			detail.setError("");

			detailError += Html.fromHtml("&#8226" + getString(R.string.error_post_description_blank)) + System.getProperty("line.separator");

			isError = true;
		}

		// Location is required only when the profile itself has a non-zero lat and lng. A draft
		// location of 0, 0 then counts as missing.
		if (profile.getLat() != 0 && profile.getLng() != 0) {
			if (newPost.getLat() == 0 && newPost.getLng() == 0) {
				detail.setError("");

				detailError += Html.fromHtml("&#8226" + getString(R.string.error_post_address_blank)) + System.getProperty("line.separator");

				isError = true;
			}
		}

		if (isError) {
			CommonDialog dailog = new CommonDialog(this, "", getString(R.string.dialog_error_write_post) + System.getProperty("line.separator") + System.getProperty("line.separator") + detailError, CommonDialog.Type.DIALOG_INFO, new String[] { getString(R.string.button_caption_ok) });

			dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
				@Override
				public void onClick(CommonDialog parent, int position) {
					parent.dismiss();
				}
			});

			dailog.show();
		}
		else {
			// A business user without a shake subscription who picked any boost package, meaning
			// any package id other than 0, gets an info dialog. Both of its buttons only dismiss
			// it, and the return stops the submission.
			if (profile.getType() == UserType.BUSINESS && !AppController.getInstance().getProfile().isSubscribeShake()) {
				for (i = 0; i < boostPackageView.getBoostSelections().length; i++) {
					if (boostPackageView.getBoostSelections()[i].getPackageId() != 0) {
						CommonDialog dailog = new CommonDialog(this, "", getString(R.string.dialog_post_submit_request_subscribe), CommonDialog.Type.DIALOG_INFO, new String[] { getString(R.string.button_caption_no), getString(R.string.button_caption_yes) });

						dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
							@Override
							public void onClick(CommonDialog parent, int position) {
								parent.dismiss();
							}
						});

						dailog.show();

						return;
					}
				}
			}

			// On Yes, the request is built from the post data and the boost selections, and every
			// tile with a non-blank image path is added to it.
			CommonDialog dailog = new CommonDialog(this, "", getString(R.string.dialog_post_submit), CommonDialog.Type.DIALOG_COMFIRM, new String[] { getString(R.string.button_caption_no), getString(R.string.button_caption_yes) });

			dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
				Intent intent = null;

				@Override
				public void onClick(CommonDialog parent, int position) {
					parent.dismiss();

					if (position == 1) {
						SubmitPostRequest request = new SubmitPostRequest(newPost.getData(), boostPackageView.getBoostSelections());

						for (int j = 0; j < images.size(); j++) {
							String path = images.get(j).getImagePath();

							if (path != null && ! path.trim().equals(""))
								request.addImagesToUpload(path);
						}

						try {
							Util.showToast(WritePostActivity.this.getString(R.string.hint_submiting_post));

							// The activity finishes with RESULT_OK before the broadcast goes out.
							// The listener still holds the request, so the broadcast carries it as
							// the SUBMIT_POST_TASK extra.
							WritePostActivity.this.setResult(RESULT_OK);

							WritePostActivity.this.finish();

							intent = new Intent("com.elriren.app.intent.action.POST_SUBMIT");
							intent.putExtra("SUBMIT_POST_TASK", request);

							LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
						}
						catch (Exception e) {
							// A failure here is only printed, and the activity may already be
							// finishing.
							e.printStackTrace();
						}
					}
				}
			});

			dailog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful returns from the detail screen change the draft. A canceled return
		// leaves the draft exactly as it was.
		if (resultCode == RESULT_OK) {
			// ACTION_WRITE_POST_DETAIL: request code used when opening WritePostDetailActivity
			if (requestCode == Const.ACTION_WRITE_POST_DETAIL) {
				Bundle extras = data.getExtras();

				if (data != null) {
					if (extras.containsKey("WRITE_POST_TITLE"))
						newPost.setTitle(extras.getString("WRITE_POST_TITLE"));

					if (extras.containsKey("WRITE_POST_DESCRIPTION"))
						newPost.setDescription(extras.getString("WRITE_POST_DESCRIPTION"));

					// A lat or lng of 0 from the detail screen is not copied. For example, a
					// returned lat of 0 keeps the draft's previous lat, which may still be the
					// profile value.
					if (extras.containsKey("WRITE_POST_LAT") && extras.getDouble("WRITE_POST_LAT") != 0)
						newPost.setLat(extras.getDouble("WRITE_POST_LAT"));

					if (extras.containsKey("WRITE_POST_LNG") && extras.getDouble("WRITE_POST_LNG") != 0)
						newPost.setLng(extras.getDouble("WRITE_POST_LNG"));

					if (extras.containsKey("WRITE_POST_ADDRESS"))
						newPost.setAddress(extras.getString("WRITE_POST_ADDRESS"));

					if (extras.containsKey("WRITE_POST_CONDITION"))
						newPost.setCondition(Condition.fromInt(extras.getInt("WRITE_POST_CONDITION")));

					if (extras.containsKey("WRITE_POST_FESTIVAL"))
						newPost.setFestival(extras.getInt("WRITE_POST_FESTIVAL"));
				}

				// The detail field's error is cleared only once title, description and both
				// coordinates are all set. The field then shows the title as its text.
				if (!newPost.getTitle().trim().equals("") && !newPost.getDescription().trim().equals("") && newPost.getLat() != 0 && newPost.getLng() != 0)
					detail.setError(null);

				detail.setText(newPost.getTitle());
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (parent == category)
			newPost.setCategory((Integer) ((DropDownListItem) parent.getItemAtPosition(pos)).getValue());
		else if (parent == programe) {
			newPost.setProgramme((Integer) ((DropDownListItem) parent.getItemAtPosition(pos)).getValue());

			// Programmes 14 and 31 rebuild the boost view with false even for business users, and
			// the lines below hide the boost section for those two programmes.
			if (pos != programe.getCount())
				boostPackageView.build(newPost.getProgramme(), profile.getType() == UserType.BUSINESS
																	&& newPost.getProgramme() != 14
																	&& newPost.getProgramme() != 31
																	);

			promotionTypeLayout.setVisibility(newPost.getProgramme() == 14 ? View.VISIBLE : View.GONE);
			// Focus moves to the promotion type spinner first. For any programme other than 14 it
			// is then moved on to the usual price field, so it stays on the promotion type only
			// for 14.
			promotionType.requestFocus();

			boostLayout.setVisibility(newPost.getProgramme() == 14 || newPost.getProgramme() == 31 ? View.GONE : View.VISIBLE);
			boostPackageView.setVisibility(newPost.getProgramme() == 14 || newPost.getProgramme() == 31 ? View.GONE : View.VISIBLE);

			if (newPost.getProgramme() != 14)
				usualPrice.requestFocus();
		}
		else if (parent == promotionType) {
			// The item value is converted back to the enum, and proceed() compares that enum with
			// PromotionType.UNKNOWN.
			newPost.setPromotionType(PromotionType.fromInt((Integer) ((DropDownListItem) parent.getItemAtPosition(pos)).getValue()));

			usualPrice.requestFocus();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the spinner go on to handle the touch as usual after the keyboard
		// is hidden.
		Util.hideKeyboard(this);

		return false;
	}

	@Override
	public void onFinish(AsyncTask<?, ?, ?> source, String output) {
		// Only the key reader's result matters here. The log records whether a key was found,
		// never the key itself, and a null result shows an alert on the current activity.
		if (source == keyReader) {
			Util.log(getName(), "api-key: " + (null == output ? "missing" : "present"));

			if (null == output) {
				new AlertDialog.Builder(AppController.getInstance().getCurrentActivity()).setMessage("API-KEY is missing. Did you forget to add the <meta-data android:name='com.aviary.android.feather.v1.API_KEY' android:value='your-api-key' /> inside the <application /> tag of your AndroidManifest.xml file?").show();
			}
		}
	}

	@Override
	public void onFinish(AsyncTask<?, ?, ?> source, Uri uri, Bitmap output) {
	}

	@Override
	public void onError(AsyncTask<?, ?, ?> source, int errorCode, String errorsMsg) {
	}

	@Override
	public void onAction(EditableImageView source, int action, String result) {
		// For action 2, the second row is hidden when the source is one of tiles 2 to 5 and the
		// relevant tiles all lack content. When tile 2 is the source, only tiles 3 to 5 are
		// checked.
		if (action == 2) {
			if (source.equals(images.get(2))) {
				if (!images.get(3).isContentImage() && !images.get(4).isContentImage() && !images.get(5).isContentImage())
					adCoverLayer2.setVisibility(View.GONE);
			}
			else if (source.equals(images.get(3)) || source.equals(images.get(4)) || source.equals(images.get(5))) {
				if (!images.get(2).isContentImage() && !images.get(3).isContentImage() && !images.get(4).isContentImage() && !images.get(5).isContentImage())
					adCoverLayer2.setVisibility(View.GONE);
			}
		}
		else if (action == 1) {
			if (source.equals(images.get(0))) {
				source.setTextVisible(true);
				source.setText(getString(R.string.caption_cover_photo));
			}

			if (source.equals(images.get(0))) {
				if (images.get(1).isContentImage() && images.get(2).isContentImage())
					adCoverLayer2.setVisibility(View.VISIBLE);
			}
			else if (source.equals(images.get(1))) {
				if (images.get(0).isContentImage() && images.get(2).isContentImage())
					adCoverLayer2.setVisibility(View.VISIBLE);
			}
			else if (source.equals(images.get(2))) {
				if (images.get(0).isContentImage() && images.get(1).isContentImage())
					adCoverLayer2.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAction(EditableImageView source, int action, Bitmap result) {
	}

	@Override
	public void onClick(View v) {
		// Every detail field of the draft is sent under the same keys that onActivityResult reads
		// back. The condition is sent as its int value.
		if (v == detail) {
			Intent intent = new Intent(this, WritePostDetailActivity.class);

			intent.putExtra("WRITE_POST_TITLE", newPost.getTitle());
			intent.putExtra("WRITE_POST_DESCRIPTION", newPost.getDescription());
			intent.putExtra("WRITE_POST_LAT", newPost.getLat());
			intent.putExtra("WRITE_POST_LNG", newPost.getLng());
			intent.putExtra("WRITE_POST_ADDRESS", newPost.getAddress());
			intent.putExtra("WRITE_POST_CONDITION", newPost.getCondition().valueOf());
			intent.putExtra("WRITE_POST_FESTIVAL", newPost.getFestival());

			// ACTION_WRITE_POST_DETAIL must match the request code checked in onActivityResult.
			startActivityForResult(intent, Const.ACTION_WRITE_POST_DETAIL);
		}
	}

	@Override
	public void onUploadError(EditableImageView source, int errorCode, String errorMsg) {
		// A failed upload is retried straight away, once for each image.
		if (!retriedUploads.contains(source)) {
			retriedUploads.add(source);
			source.uploadImage();
		}
	}

}
