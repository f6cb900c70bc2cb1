package com.galvemex.android.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * Add following permissions in manifest.
 * <uses-permission
 * android:name="android.permission.ACCESS_FINE_LOCATION" />
 * <uses-permission
 * android:name="android.permission.ACCESS_COARSE_LOCATION" />
 */
public class LocationHelper {

	private String TAG = LocationHelper.class.getSimpleName();
	private LocationManager locationManager;
	private MyLocationListener locationListener;
	private float latitude = 0;
	private float longitude = 0;
	private boolean gotLocation = false;
	private Context context = null;

	/**
	 * @param context
	 * @param updateTime
	 *            - minimum time between location updates.
	 * @param updateDistance
	 *            - minimum distance between location updates.
	 */
	public LocationHelper(Context context, int updateTime, int updateDistance) {

		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
		// Get information from Network provider
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateTime, updateDistance, locationListener);
		// Get information from GPS
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateTime, updateDistance, locationListener);
	}

	public class MyLocationListener implements LocationListener {

		// executed when the location data changes
		public void onLocationChanged(Location location) {
			// Narrowed to float, which keeps about seven significant digits of each coordinate.
			latitude = (float) location.getLatitude();
			longitude = (float) location.getLongitude();
			// Stays false until the first fix arrives; until then both coordinates read 0.
			gotLocation = true;
			Log.d(TAG, "Latitude=" + latitude + ", Longitude=" + longitude);
		}

		// executed when the provider be disable
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "Provider [" + provider + "] [Off]");
			// Opens the location settings screen so the user can turn the provider back on.
			// NEW_TASK is needed because the context may not be an Activity.
			Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myIntent);
			// Marks the location as missing once either provider turns off, even if the other
			// still delivers fixes.
			gotLocation = false;
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "Provider [" + provider + "] [On]");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Removes the single listener from both providers at once.
	 */
	public void release() {
		locationManager.removeUpdates(locationListener);
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public Boolean gotLocation() {
		return gotLocation;
	}
}
