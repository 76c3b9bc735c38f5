/*
 * Reads the passive provider's last known fix and packs it into a JSON object with latitude and
 * longitude keys. Returns null when no fix is cached or reading it throws, for example without
 * location permission.
 */
package co.syteto.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import org.json.JSONObject;

public class LatLong {
	public static final String TAG = "MiraLatLong";

	public static JSONObject getLatLng(Context context) {
		// Get the location manager
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Location location = null;

		try {
			location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (Exception e1) {
			Log.d(TAG, "Could not access location. Need ACCESS_FINE_LOCATION permission.");
		}

		if (location == null) {
			return null;
		}

		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		JSONObject latlong = new JSONObject();
		// JSONObject.put rejects NaN or infinite doubles; if it throws, the object may lack a key
		// but is still returned.
		try {
			latlong.put("latitude", latitude);
			latlong.put("longitude", longitude);
		} catch (Exception e) {
			Log.w(TAG, "Could not set latitude or longitude");
		}

		Log.d(TAG, "Current lat long is " + latlong.toString());

		return latlong;
	}
}
