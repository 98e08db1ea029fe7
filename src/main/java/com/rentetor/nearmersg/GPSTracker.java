package com.rentetor.nearmersg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device location once from the system LocationManager, and offers the location settings
 * when no provider is on.
 */
public class GPSTracker {
	private final Context mContext;
	private boolean canGetLocation;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is asked first; the first enabled provider with a last known location wins.
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (!locationManager.isProviderEnabled(provider)) {
				continue;
			}
			canGetLocation = true;
			Location location;
			try {
				location = locationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// The permission may not be granted yet: the caller goes on without a location.
				location = null;
			}
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				break;
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Says that location is off and offers to open the system location settings.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
				.setTitle("Location settings")
				.setMessage("Location is not enabled. Do you want to go to the settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}
