/*
 * Lets the user choose where location comes from: the system location settings or the user's own
 * location. While alive it sets the app-wide isLocationSettingShow flag, ignores back and outside
 * touches, and closes when a LOCATION_ENABLED local broadcast arrives. Choosing provider opens
 * system location settings and broadcasts the PROVIDER type; choosing user broadcasts the USER
 * type and applies it when the access is valid, otherwise it asks for session validation and
 * closes only if that returns true.
 */
package com.elriren.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.elriren.app.R;
import com.elriren.app.object.LocationSelection;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

public class LocationSettingActivity extends BaseActivity
	implements View.OnClickListener {

	private View provider;
	
	private View user;
	
	/**
	 * Kept so the receiver can log under this activity's name.
	 */
	private Activity activity = null;
	
	private IntentFilter intentFilter;

	private BroadcastReceiver broadcastReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		// Set before super.onCreate and cleared in onDestroy.
		AppController.getInstance().isLocationSettingShow = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_setting);
		// Touching outside does not close the screen; only a choice or the broadcast does.
		setFinishOnTouchOutside(false);
		provider = findViewById(R.id.location_setting_provider);
		provider.setOnClickListener(this);
		user = findViewById(R.id.location_setting_user);
		user.setOnClickListener(this);
	}
	
	/**
	 * Back is swallowed so the user must make a choice.
	 */
	public void onBackPressed() {
	}
	
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);
	    AppController.getInstance().isLocationSettingShow = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume replaces the receiver, unregistering the old one first so at most one stays
		// registered.
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(broadcastReceiver);
		}
		intentFilter = new IntentFilter("com.elriren.app.intent.action.LOCATION_ENABLED");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Util.log(((BaseActivity)activity).getName(), intent.getAction() + " Receive");
				finish();
			}
		};
		LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		if (view == provider) {
	    	// Selected Provider's Location Settings.
			intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// REORDER_TO_FRONT brings an existing settings screen forward instead of stacking a
			// new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	startActivity(intent);
	    	// The selection broadcast goes out through the application context, not
	    	// LocalBroadcastManager, right after settings open, without waiting for the user.
	    	intent = new Intent("com.elriren.app.intent.action.LOCATION_SELECTION")
	 	       .putExtra("LOCATION_SELECTION_TYPE", LocationSelection.PROVIDER.valueOf());
	        AppController.getInstance().sendBroadcast(intent);
		} else if (view == user) {
			if (AppController.getInstance().getAccess().isValid()) {
			    intent = new Intent("com.elriren.app.intent.action.LOCATION_SELECTION")
					       .putExtra("LOCATION_SELECTION_TYPE", LocationSelection.USER.valueOf());
			    AppController.getInstance().sendBroadcast(intent);
				AppController.getInstance().applyLocation(LocationSelection.USER);
			    finish();
			} else {
				// The screen stays open when this returns false.
				if (AppController.getInstance().validateSessionBaforeAction(2)) {
				    finish();
				}
			}
		}
	}
}
