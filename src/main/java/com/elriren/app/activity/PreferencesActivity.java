/*
 * Settings screen with four collapsible panels (notification, language, location and clean-up), of
 * which at most one is open at a time. Its other rows log out, open a web page or compose a
 * feedback email. onCreate reads the starting checkbox and radio states from the app's Preference,
 * and nothing is written back until finish(). finish() stores the notification checkboxes, applies
 * a changed location through AppController, and then either applies a changed language or finishes
 * normally. Ticking any clean-up checkbox enables the clean button, and cleanedUp asks for
 * confirmation before clearing the selected histories and the cache.
 */
package com.elriren.app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.elriren.app.R;
import com.elriren.app.object.Language;
import com.elriren.app.object.LocationSelection;
import com.elriren.app.object.Preference;
import com.elriren.app.object.UserProfile;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;
import com.galvemex.android.util.Device;

/**
 * onClick tells the clicked view apart by comparing it by reference with the stored view fields.
 */
public class PreferencesActivity extends BaseActivity implements View.OnClickListener {
	//Navigation.
	private ActionBar actionBar;
	//Layout.
	private View notification;
	private View notificationSettings;
	private View language;
	private RadioGroup languageSettings;
	private View location;
	private RadioGroup locationSettings;
	private View cleanup;
	private View cleanupOption;
	private CheckBox cleanPublicSearch;
	private CheckBox cleanPrivateSearch;
	private CheckBox cleanLogin;
	private CheckBox cleanCache;
	private Button cleanNow;
	private View logout;
	private View guide;
	private View help;
	private View feedback;
	private View rules;
	private View about;
	private CheckBox notificationVibrate;
	private CheckBox notificationLight;
	private CheckBox notificationSound;
	//Object.
	private Preference preference;
	private Activity activity;
	/**
	 * Used in finish() when no language radio is checked; it stays EN in that case.
	 */
	private Language selectedLang = Language.EN;
	private UserProfile profile;
	/**
	 * Used in finish() when no location radio is checked. For example, with nothing checked it
	 * stays UNKNOWN, and if the stored selection is PROVIDER, applyLocation(UNKNOWN) is called.
	 */
	private LocationSelection selectedLocation = LocationSelection.UNKNOWN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		// profile is fetched only when the access is valid and otherwise stays null, and
		// getFeedbackEmailContent reads it.
		if(AppController.getInstance().getAccess().isValid()) {
			profile = AppController.getInstance().getProfile();
		}
		activity = PreferencesActivity.this;
		// The app's Preference supplies the starting checkbox and radio states, and the same object
		// receives the new values in finish() and clears the histories.
		preference = AppController.getInstance().getPreference();
		actionBar = getActionBar();
		// Shows the up arrow, title and home icon together; the up arrow is handled in
		// onOptionsItemSelected.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		setTitle(getString(R.string.title_activity_preferences));
		//Init layout.
		notification = findViewById(R.id.preferences_notification);
		notification.setOnClickListener(this);
		notificationSettings = findViewById(R.id.preferences_notification_setting);
		// Each panel starts collapsed and is opened only by tapping its header.
		notificationSettings.setVisibility(View.GONE);
		notificationVibrate = (CheckBox)findViewById(R.id.check_preference_notification_vibrate);
		notificationVibrate.setChecked(preference.isNotificationVibrate());
		notificationLight = (CheckBox)findViewById(R.id.check_preference_notification_light);
		notificationLight.setChecked(preference.isNotificationLight());
		notificationSound = (CheckBox)findViewById(R.id.check_preference_notification_sound);
		notificationSound.setChecked(preference.isNotificationSound());
		language = findViewById(R.id.preferences_language);
		language.setOnClickListener(this);
		languageSettings = (RadioGroup)findViewById(R.id.preferences_language_settings);
		languageSettings.setVisibility(View.GONE);
		// Only EN, BM and CN map to a radio button; any other language leaves the group unchecked.
		if(preference.getLanguage() == Language.EN) {
			languageSettings.check(R.id.radio_preferences_language_en);
		} else if(preference.getLanguage() == Language.BM) {
			languageSettings.check(R.id.radio_preferences_language_bm);
		} else if(preference.getLanguage() == Language.CN) {
			languageSettings.check(R.id.radio_preferences_language_cn);
		}
		location = findViewById(R.id.preferences_location);
		location.setOnClickListener(this);
		locationSettings = (RadioGroup)findViewById(R.id.preferences_location_settings);
		locationSettings.setVisibility(View.GONE);
		// Only PROVIDER and USER have a radio button; any other selection, such as UNKNOWN, leaves
		// the group unchecked.
		if(preference.getLocationSelection() == LocationSelection.PROVIDER) {
			locationSettings.check(R.id.radio_preferences_location_provider);
		} else if(preference.getLocationSelection() == LocationSelection.USER) {
			locationSettings.check(R.id.radio_preferences_location_user);
		}
		cleanup = findViewById(R.id.preferences_clear_data);
		cleanup.setOnClickListener(this);
		cleanupOption = findViewById(R.id.preferences_clear_data_option);
		cleanupOption.setVisibility(View.GONE);
		// Its enabled state is changed only in onClick, when one of the four clean-up checkboxes
		// is tapped.
		cleanNow = (Button)findViewById(R.id.button_preference_clear_data_cache);
		cleanNow.setOnClickListener(this);
		cleanPublicSearch = (CheckBox)findViewById(R.id.check_preference_clear_data_public_search);
		cleanPublicSearch.setOnClickListener(this);
		cleanPrivateSearch = (CheckBox)findViewById(R.id.check_preference_clear_data_private_search);
		cleanPrivateSearch.setOnClickListener(this);
		cleanLogin = (CheckBox)findViewById(R.id.check_preference_clear_data_login);
		cleanLogin.setOnClickListener(this);
		cleanCache = (CheckBox)findViewById(R.id.check_preference_clear_data_cache);
		cleanCache.setOnClickListener(this);
		logout = findViewById(R.id.preferences_logout);
		logout.setOnClickListener(this);
		guide = findViewById(R.id.preferences_guide);
		guide.setOnClickListener(this);
		help = findViewById(R.id.preferences_help);
		help.setOnClickListener(this);
		feedback = findViewById(R.id.preferences_feedback);
		feedback.setOnClickListener(this);
		rules = findViewById(R.id.preferences_rules);
		rules.setOnClickListener(this);
		about = findViewById(R.id.preferences_about);
		about.setOnClickListener(this);
	}
	
	private String getFeedbackEmailContent() {
		// Fills the string resource's placeholders, in order, with device model, OS release, app
		// version name, user id and email.
		String deviceInfo = getString(R.string.content_feedback_email, Device.getModel(), Build.VERSION.RELEASE, com.galvemex.android.util.Package.getVersionName(PreferencesActivity.this), profile.getUserId(), profile.getEmail());
		return deviceInfo;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated; the action bar relies on the home option only.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
            // Up navigation: if no parent activity is declared, it acts like Back; otherwise it
            // returns to the parent in the same task.
            case android.R.id.home: {
            	//Return to parent activity for one level up.
            	Intent upIntent = NavUtils.getParentActivityIntent(this);
            	if (upIntent == null) {
            		onBackPressed();
            	} else {
            		NavUtils.navigateUpFromSameTask(this);
            	}
            	result = true;
            }break;
            //Call up.
            default:result = super.onOptionsItemSelected(item);break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Each header toggles its own panel and collapses the other three, so at most one panel is
		// open.
		if(v == notification) {
			notificationSettings.setVisibility(notificationSettings.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			locationSettings.setVisibility(View.GONE);
			languageSettings.setVisibility(View.GONE);
			cleanupOption.setVisibility(View.GONE);
		} else if(v == location) {
			notificationSettings.setVisibility(View.GONE);
			locationSettings.setVisibility(locationSettings.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			languageSettings.setVisibility(View.GONE);
			cleanupOption.setVisibility(View.GONE);
		} else if(v == language) {
			notificationSettings.setVisibility(View.GONE);
			locationSettings.setVisibility(View.GONE);
			languageSettings.setVisibility(languageSettings.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			cleanupOption.setVisibility(View.GONE);
		} else if(v == cleanup) {
			notificationSettings.setVisibility(View.GONE);
			locationSettings.setVisibility(View.GONE);
			languageSettings.setVisibility(View.GONE);
			cleanupOption.setVisibility(cleanupOption.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
		} else if(v == cleanNow) {
			notificationSettings.setVisibility(View.GONE);
			locationSettings.setVisibility(View.GONE);
			languageSettings.setVisibility(View.GONE);
			cleanedUp();
		} else if(v == cleanPublicSearch || v == cleanPrivateSearch || v == cleanLogin || v == cleanCache) {
			// The clean button is enabled exactly when at least one of the four checkboxes is
			// ticked, e.g. unticking the last one disables it again.
			cleanNow.setEnabled(cleanPublicSearch.isChecked()||cleanPrivateSearch.isChecked()||cleanLogin.isChecked()||cleanCache.isChecked()?true:false);
		} else {
			// Every remaining row first collapses all four panels before doing its own action.
			notificationSettings.setVisibility(View.GONE);
			locationSettings.setVisibility(View.GONE);
			languageSettings.setVisibility(View.GONE);
			cleanupOption.setVisibility(View.GONE);
			if(v == logout) {
				// While post requests are still queued, a different message is shown whose buttons
				// only dismiss it, so logout happens only when the queue is empty.
				if(AppController.getInstance().postRequestQueue.size() != 0) {
					CommonDialog logoutPaddingComfirmDialog = new CommonDialog(this, "", getString(R.string.dialog_logout_padding_post_complete), CommonDialog.Type.DIALOG_COMFIRM, 
							new String[] {getString(R.string.button_caption_no), getString(R.string.button_caption_yes)});
					logoutPaddingComfirmDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
						@Override
						public void onClick(CommonDialog dialogInstance, int positionId) {
							dialogInstance.dismiss();
						}
					});
					logoutPaddingComfirmDialog.show();
				} else {
					CommonDialog logoutComfirmDialog = new CommonDialog(this, "", getString(R.string.dialog_logout), CommonDialog.Type.DIALOG_COMFIRM, 
							new String[] {getString(R.string.button_caption_no), getString(R.string.button_caption_yes)});
					logoutComfirmDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
						@Override
						public void onClick(CommonDialog dialogInstance, int positionId) {
							dialogInstance.dismiss();
							switch(positionId) {
								// Position 1 is the second caption, "yes", which calls
								// logout(false); position 0 only dismisses.
								case 1:AppController.getInstance().logout(false);break;
							}
						}
					});
					logoutComfirmDialog.show();
				}
			} else if(v == guide) {
				Intent guideActivityIntent = new Intent(AppController.getInstance().getApplicationContext(), CommonBrowseWebActivity.class);
				guideActivityIntent.putExtra("COMMON_BROWSE_WEB_TITLE", getString(R.string.caption_guide));
				// The URL resource is formatted with the current language's string form, so each
				// language gets its own guide page; help, rules and about follow the same pattern.
				guideActivityIntent.putExtra("COMMON_BROWSE_WEB_URL", getString(R.string.url_guide, AppController.getInstance().getPreference().getLanguage().toString()));
				startActivity(guideActivityIntent);
			} else if(v == help) {
				Intent helpActivityIntent = new Intent(AppController.getInstance().getApplicationContext(), CommonBrowseWebActivity.class);
				helpActivityIntent.putExtra("COMMON_BROWSE_WEB_TITLE", getString(R.string.caption_help));
				helpActivityIntent.putExtra("COMMON_BROWSE_WEB_URL", getString(R.string.url_help, AppController.getInstance().getPreference().getLanguage().toString()));
				startActivity(helpActivityIntent);
			} else if(v == feedback) {
				Intent feedbackIntent = new Intent(Intent.ACTION_SEND);  
				feedbackIntent.setData(Uri.parse("mailto:")); 
				feedbackIntent.setType("text/plain");
				feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_support)});  
				feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.content_feedback_email_subject));
				feedbackIntent.putExtra(Intent.EXTRA_TEXT, getFeedbackEmailContent());  
				// Any exception from starting the chooser is caught and shown as a toast instead
				// of leaving the screen.
				try {
					startActivity(Intent.createChooser(feedbackIntent, ""));  
				} catch (Exception ex) {
					Util.showToast(getString(R.string.hint_no_email_client_installed));
				}
			} else if(v == rules) {
				Intent rulesActivityIntent = new Intent(AppController.getInstance().getApplicationContext(), CommonBrowseWebActivity.class);
				rulesActivityIntent.putExtra("COMMON_BROWSE_WEB_TITLE", getString(R.string.caption_rules));
				rulesActivityIntent.putExtra("COMMON_BROWSE_WEB_URL", getString(R.string.url_rules, AppController.getInstance().getPreference().getLanguage().toString()));
				startActivity(rulesActivityIntent);
			} else if(v == about) {
				Intent aboutActivityIntent = new Intent(AppController.getInstance().getApplicationContext(), CommonBrowseWebActivity.class);
				aboutActivityIntent.putExtra("COMMON_BROWSE_WEB_TITLE", getString(R.string.caption_about));
				aboutActivityIntent.putExtra("COMMON_BROWSE_WEB_URL", getString(R.string.url_about, AppController.getInstance().getPreference().getLanguage().toString()));
				startActivity(aboutActivityIntent);
			}
		}
	}
	
	/**
	 * Shows a yes/no confirmation. On yes (position 1), it clears each ticked item, histories from
	 * Preference and the cache from AppController, then collapses the clean-up panel. The progress
	 * dialog is shown and dismissed within the same call, around the synchronous clearing.
	 */
	private void cleanedUp() {
		CommonDialog cleanupComfirmDialog = new CommonDialog(this, "", getString(R.string.dialog_cleanup), CommonDialog.Type.DIALOG_COMFIRM, 
				new String[] {getString(R.string.button_caption_no), getString(R.string.button_caption_yes)});
		cleanupComfirmDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onClick(CommonDialog dialogInstance, int positionId) {
				dialogInstance.dismiss();
				switch(positionId) {
					case 1:
						CommonDialog waitDialog = new CommonDialog(activity, "", "", CommonDialog.Type.DIALOG_PROGRESS, null);
						waitDialog.show();
						if(cleanPublicSearch.isChecked()) {
							preference.clearPublicSearchHistory();
						}
						if(cleanPrivateSearch.isChecked()) {
							preference.clearPrivateSearchHistory();
						}
						if(cleanLogin.isChecked()) {
							preference.clearLoginHistory();
						}
						if(cleanCache.isChecked()) {
							AppController.getInstance().deleteCache();
						}
						waitDialog.dismiss();
						cleanupOption.setVisibility(View.GONE);
					break;
				}
			}
		});
		cleanupComfirmDialog.show();
	}
	
	@Override
	public void finish() {
		preference.setNotificationVibrate(notificationVibrate.isChecked());
		preference.setNotificationLight(notificationLight.isChecked());
		preference.setNotificationSound(notificationSound.isChecked());
		
		// Maps the checked radio id to an enum value; with nothing checked, selectedLocation keeps
		// its current value.
		if(locationSettings.getCheckedRadioButtonId() == R.id.radio_preferences_location_provider) {
			selectedLocation = LocationSelection.PROVIDER;
		} else if(locationSettings.getCheckedRadioButtonId() == R.id.radio_preferences_location_user) {
			selectedLocation = LocationSelection.USER;
		}
		// applyLocation runs only when the selection differs from the one stored in
		// AppController's preference.
		if(AppController.getInstance().getPreference().getLocationSelection() != selectedLocation) {
			AppController.getInstance().applyLocation(selectedLocation);
		}
		
		if(languageSettings.getCheckedRadioButtonId() == R.id.radio_preferences_language_en) {
			selectedLang = Language.EN;
		} else if(languageSettings.getCheckedRadioButtonId() == R.id.radio_preferences_language_bm) {
			selectedLang = Language.BM;
		} else if(languageSettings.getCheckedRadioButtonId() == R.id.radio_preferences_language_cn) {
			selectedLang = Language.CN;
		}
		// If the language changed, applyLanguage is called and super.finish() is not called here;
		// only an unchanged language finishes the activity directly.
		if(preference.getLanguage() != selectedLang) {
			AppController.getInstance().applyLanguage(selectedLang);
		} else {
			super.finish();
		}
	}
}
