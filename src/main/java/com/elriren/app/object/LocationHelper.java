/*
 * Tracks the device position for the app. The constructor picks GPS, else the network provider,
 * subscribes to its updates, and seeds the coordinates from the most accurate cached fix. The
 * inner listener then overwrites the shared latitude, longitude and gotLocation fields on each
 * update and notifies the optional LocationHelperListener. Provider on and off events either open
 * the location settings screen or broadcast that location came back. Call release() to stop the
 * updates.
 */
package com.elriren.app.object;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.elriren.app.activity.LocationSettingActivity;
import com.elriren.app.listener.LocationHelperListener;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.List;

public class LocationHelper {
	private String TAG = LocationHelper.class.getSimpleName(); 
	private MyLocationListener locationListener;
	private LocationManager locationManager;
	private float latitude = 0;
	private float longitude = 0;
	private boolean gotLocation = false;
	private LocationHelperListener listener = null;
	/**
	 * Self reference handed to the listener callback, because inside the inner class `this` is the
	 * MyLocationListener.
	 */
	private LocationHelper helper = null;
	/**
	 * Stays empty when neither GPS nor network was on at construction. It is set only in the
	 * constructor, so turning a provider on later does not start updates.
	 */
	private String provider = "";
	
	public LocationHelper() {
		try {
			helper = this;
	        locationManager = (LocationManager) AppController.getInstance().getSystemService(AppController.getInstance().LOCATION_SERVICE);
	        locationListener = new MyLocationListener();
	        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	        	provider = LocationManager.GPS_PROVIDER;
	        }
	        else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	        	provider = LocationManager.NETWORK_PROVIDER;
	        }
	        if (provider.isEmpty() == false) {
				// Updates arrive at most every 60000 ms (one minute) and only after a move of at
				// least 10 metres. Without a looper argument the calling thread needs a Looper,
				// such as the main thread.
				locationManager.requestLocationUpdates(provider, 60000, 10, locationListener);
				if (locationManager != null)
				{
					// Seeds from cached fixes so callers get coordinates before the first update.
					// Only this step publishes them to AppController; the listener updates just
					// this helper's fields.
					Location l = getLastKnownLocation(locationManager);
					if(l != null){
						latitude = (float) l.getLatitude();
						longitude = (float) l.getLongitude();
						AppController.getInstance().setLat(latitude);
						AppController.getInstance().setLng(longitude);
						gotLocation = true;
					}
				}
	        }
		}
		catch (Exception e) {
			// Any failure here, such as a missing location permission, is only printed. The
			// coordinates stay at 0 and gotLocation stays false.
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans the cached fix of every enabled provider and keeps the one with the smallest accuracy
	 * radius, e.g. GPS at 12 m beats network at 40 m. Returns null when no provider has a fix.
	 */
	private Location getLastKnownLocation(LocationManager locationManager) {
		List<String> providers = locationManager.getProviders(true);
		Location goodLocation = null;
		for (String provider : providers) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null && (goodLocation == null || l.getAccuracy() < goodLocation.getAccuracy())) {
				goodLocation = l;				
			}
		}
		return goodLocation;
	}
	
	public void release()
	{
		// Stops the updates. Until this is called, the location manager keeps the listener, and
		// through it this helper, registered.
		locationManager.removeUpdates(locationListener);
	}
	
	public float getLatitude()
	{
		return latitude;
	}
	
	public float getLongitude()
	{
		return longitude;
	}
	
	public Boolean gotLocation()
	{
		return gotLocation;
	}
	
	/**
	 * True while the provider chosen when this helper was built (GPS, else network) is on.
	 */
	public boolean isProviderEnabled()
	{
		return (provider.isEmpty() == false) && locationManager.isProviderEnabled(provider);
	}
	
	/**
	 * A non-static inner class, so it writes straight into the enclosing helper's fields.
	 */
	public class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
			// update latitude, longitude
			latitude = (float) location.getLatitude();
			longitude = (float) location.getLongitude();
			gotLocation = true;
			Util.log(TAG, "Latitude="+latitude+", Longitude="+longitude);
			if (listener != null)
			{
				// Passes the helper itself so the receiver can read the new coordinates through
				// its getters.
				listener.onLocationChanged(helper);
			}
		}

		/**
		 * Called when a location provider is turned off.
		 */
		public void onProviderDisabled(String provider) {
			Util.log(TAG, "Provider [" + provider + "] [Off]");
			// Cleared so callers do not treat the last coordinates as current while the provider
			// is off.
			gotLocation = false;
			// Only when the provider in use is now off and no settings screen is already showing.
			if ((AppController.getInstance().getLocationSelection() == LocationSelection.PROVIDER)
					&& (isProviderEnabled() == false)
					&& (AppController.getInstance().isLocationSettingShow == false))
			{
				// pop up location setting dialog
				Intent intent = new Intent(AppController.getInstance().getApplicationContext(), LocationSettingActivity.class);
				// Needed because the activity is started from the application context rather than
				// from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppController.getInstance().startActivity(intent);

			}
		}

		public void onProviderEnabled(String provider) {
			Util.log(TAG, "Provider [" + provider + "] [On]");
			// LOCATION_ENABLED is broadcast only while isLocationSettingShow is set and the chosen
			// provider is back on.
			if ((isProviderEnabled() == true) && (AppController.getInstance().isLocationSettingShow == true))
			{
				Intent intent = new Intent("com.elriren.app.intent.action.LOCATION_ENABLED");
				LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
			}
		}

		/**
		 * Status changes are ignored.
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
		
	/**
	 * Holds a single listener: a new call replaces the old one, and null stops notifications.
	 */
	public void setLocationHelperListener(LocationHelperListener l)
	{
		listener = l;
	}
	
	public LocationHelperListener getLocationHelperListener()
	{
		return listener;
	}
}
