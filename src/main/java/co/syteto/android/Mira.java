package co.syteto.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.json.JSONObject;

/**
 * Starts beacon monitoring for an API key: the Mira service gives the region map that MiraBluetooth
 * monitors, and each beacon MiraBluetooth reports is sent back to the service. The service's base
 * url is the system property "mira.server".
 */
@TargetApi(Constants.SDK_LEVEL)
public class Mira implements MiraBluetooth.Callback {
	public static final String TAG = "Mira";

	private static final String DEFAULT_SERVER = "http://mira.example.com/";

	private static Mira sInstance;

	private final Context mContext;
	private final String mApiKey;
	private final Handler mHandler;
	private final RegionMap mRegionMap;
	private final MiraBluetooth mBluetooth;

	/**
	 * Starts Mira once per process; later calls, and devices below API 18, do nothing.
	 */
	public static synchronized void start(Context context, String apiKey) {
		if (Build.VERSION.SDK_INT < Constants.SDK_LEVEL) {
			Log.i(TAG, "Mira needs API level " + Constants.SDK_LEVEL);
			return;
		}
		if (sInstance != null) {
			return;
		}
		sInstance = new Mira(context, apiKey);
	}

	private Mira(Context context, String apiKey) {
		mContext = context.getApplicationContext();
		mApiKey = apiKey;
		mHandler = new Handler(Looper.getMainLooper());
		mRegionMap = new RegionMap(null);
		mBluetooth = new MiraBluetooth(mContext, this);
		mBluetooth.bind();
		fetchRegionMap();
	}

	@Override
	public RegionMap getRegionMap() {
		return mRegionMap;
	}

	/**
	 * Fetches the region map in the background, hands it to MiraBluetooth on the main thread
	 * and fetches it again after SHOULD_REGISTER_PERIOD.
	 */
	private void fetchRegionMap() {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = getServer() + "region_map?api_key=" + URLEncoder.encode(mApiKey, "UTF-8");
					final Map<String, Map<String, Map<String, String>>> map = parseRegions(new JSONObject(request(url, null)).getJSONObject("regions"));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mRegionMap.setMap(map);
							mBluetooth.update();
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "Could not fetch the region map", e);
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fetchRegionMap();
					}
				}, Constants.SHOULD_REGISTER_PERIOD);
			}
		});
	}

	/**
	 * Region UUID -> service UUID -> characteristic UUID -> hex value; the UUIDs are upper-cased as
	 * MiraBluetooth and RegionMap look them up.
	 */
	private static Map<String, Map<String, Map<String, String>>> parseRegions(JSONObject regions) throws Exception {
		Map<String, Map<String, Map<String, String>>> map = new HashMap<String, Map<String, Map<String, String>>>();
		for (Iterator<String> r = regions.keys(); r.hasNext();) {
			String region = r.next();
			JSONObject services = regions.getJSONObject(region);
			Map<String, Map<String, String>> serviceMap = new HashMap<String, Map<String, String>>();
			for (Iterator<String> s = services.keys(); s.hasNext();) {
				String service = s.next();
				JSONObject characteristics = services.getJSONObject(service);
				Map<String, String> characteristicMap = new HashMap<String, String>();
				for (Iterator<String> c = characteristics.keys(); c.hasNext();) {
					String characteristic = c.next();
					characteristicMap.put(characteristic.toUpperCase(), characteristics.getString(characteristic));
				}
				serviceMap.put(service.toUpperCase(), characteristicMap);
			}
			map.put(region.toUpperCase(), serviceMap);
		}
		return map;
	}

	/**
	 * Reports the beacon to the service in the background, with the last known position when
	 * there is one.
	 */
	@Override
	public void bumpBeacon(boolean state, final Beacon beacon) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject report = new JSONObject();
					report.put("api_key", mApiKey);
					report.put("uuid", beacon.getId1().toUuid().toString().toUpperCase());
					report.put("major", beacon.getId2().toInt());
					report.put("minor", beacon.getId3().toInt());
					JSONObject latLong = LatLong.getLatLng(mContext);
					if (latLong != null) {
						report.put("latitude", latLong.getDouble("latitude"));
						report.put("longitude", latLong.getDouble("longitude"));
					}
					request(getServer() + "beacon_report", report.toString());
					Log.d(TAG, "Reported beacon " + report);
				} catch (Exception e) {
					Log.e(TAG, "Could not report beacon " + beacon, e);
				}
			}
		});
	}

	private static String getServer() {
		return System.getProperty("mira.server", DEFAULT_SERVER);
	}

	/**
	 * GET when body is null, otherwise POST of the JSON body. Returns the response text; any status
	 * other than 200 throws.
	 */
	private static String request(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			if (status != 200) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
