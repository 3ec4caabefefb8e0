/*
 * Works out the user's country once per instance, stores it in AppPrefs as the local country and
 * then posts message 0 to MainFragmentActivity's handler. The constructor starts from the SIM
 * country, falling back to the locale country, and tries the last known GPS location, then the
 * network location. If there is no location or an error occurs, it records that fallback
 * immediately. When a location is found, onLocationReceived reverse-geocodes it to fill the
 * locality, admin area, address line and country name. locationResolved makes the first outcome
 * the only one recorded, and the location strings are static, so every instance shares and
 * overwrites them.
 */
package com.galdara.boltahai.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galdara.boltahai.MainFragmentActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

// Used for getting area information for only getting where user is from.
public class LocationHelper {

	private Context context;
	private LocationManager locationManager;

	/**
	 * Shared across instances; each constructor call resets country and clears the other three.
	 */
	private static String country, locality, adminArea, addressLine;
	private static String pendingValue;
	/**
	 * Read once from ANDROID_ID and kept for the life of the process, since the constructor fills
	 * it only while it is null.
	 */
	private static String deviceId;
	private AppPrefs session;
	/**
	 * Set true by the first outcome, whether a fallback or a geocoded location; onLocationReceived
	 * ignores every later call once it is set.
	 */
	public boolean locationResolved;

	/**
	 * Forwards fixes to onLocationReceived, so the same resolved guard applies to them.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			onLocationReceived(location);
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	// Constructor
	public LocationHelper(Context context) {
		this.context = context;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		session = new AppPrefs(context);
		if(deviceId == null){
			deviceId =  Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		// A two-letter SIM country code; when it is empty, the locale's country is used instead.
		country = tm.getSimCountryIso();

		if (country == "" || country.length() == 0)
			country = context.getApplicationContext().getResources()
					.getConfiguration().locale.getCountry();

		adminArea = "";
		locality = "";
		addressLine = "";

		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			boolean gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With no provider enabled, the fallback country is recorded and the handler is
			// notified straight away.
			if (!gpsEnabled && !networkEnabled) {
				// No location provider enabled

				locationResolved = true;
				session.setLocalCountry(country);
				Message.obtain(MainFragmentActivity.getHandler(),0).sendToTarget();

			} else {

				// last known GPS location
				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				// If GPS not found
				if (networkEnabled && location == null) {
					// GPS had no cached fix, so the network provider's last location is tried
					// next.
					location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if(location == null && !locationResolved){
						locationResolved = true;
						session.setLocalCountry(country);
						Message.obtain(MainFragmentActivity.getHandler(),0).sendToTarget();
					}
					else if (!locationResolved) {
						onLocationReceived(location);
					}
				} else if (location == null) {
					// No GPS fix yet (and no network provider): the SIM or locale country is sent.
					locationResolved = true;
					session.setLocalCountry(country);
					Message.obtain(MainFragmentActivity.getHandler(),0).sendToTarget();
				} else {
					onLocationReceived(location);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			locationResolved = true;
			session.setLocalCountry(country);
			Message.obtain(MainFragmentActivity.getHandler(),0).sendToTarget();
		}
	}

	// Set Country, Area and Street from location
	private void onLocationReceived(Location location) {
		if (context == null || location == null || locationResolved)
			return;

		// Set before geocoding so that re-entrant or later calls return at the guard above.
		locationResolved = true;

		try {
			// After a GPS fix, listener updates are removed; failures of removal are ignored.
			if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
				locationManager.removeUpdates(locationListener);
		} catch (Exception ignored) {
		}

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses;
		try {
			// Retries once; if the second attempt throws IOException it is caught below, and the
			// country from the SIM or locale stays.
			try {
				addresses = geocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
			} catch (Exception e1) {
				e1.printStackTrace();
				addresses = geocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
			}
			if (addresses != null && addresses.size() > 0) {
				locality = addresses.get(0).getLocality();
				adminArea = addresses.get(0).getAdminArea();
				// The country code is replaced by the full country name when one exists, so
				// country ends up as either a code like "FR" or a name like "France".
				country = addresses.get(0).getCountryCode();
				addressLine = addresses.get(0).getAddressLine(0);

				String tmpCountry = addresses.get(0).getCountryName();
				if (tmpCountry != null && tmpCountry.trim().length() > 0)
					country = tmpCountry;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs whether or not geocoding found an address, so the handler is always notified once
		// per resolution.
		session.setLocalCountry(country);
		Message.obtain(MainFragmentActivity.getHandler(),0).sendToTarget();
	}

	public String getCountry() {
		return country;
	}

	public String getAdminArea() {
		return adminArea;
	}

	public String getLocality() {
		return locality;
	}

	public String getDeviceId(){
		return deviceId;
	}

	public String getPendingValue() {
		return pendingValue;
	}

	/**
	 * Exceptions are ignored, including the case where locationManager was never assigned because
	 * the constructor failed early.
	 */
	public void stopUpdates() {
		try {
			locationManager.removeUpdates(locationListener);
		} catch (Exception ignored) {
		}
	}
}
