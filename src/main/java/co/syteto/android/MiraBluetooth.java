/*
 * Watches beacon regions through the AltBeacon library and, on region entry or a newly reported
 * beacon, runs a timed BLE scan for devices advertising configured GATT services, then connects
 * and writes configured hex values to their characteristics. The callback supplies a RegionMap of
 * region UUID to service UUID to characteristic UUID to hex value. update pulls that map and
 * re-registers monitoring, but only after onBeaconServiceConnect has made this object the monitor
 * notifier. Ranged beacons reach bumpBeacon at most once per cache life. Writes on each connection
 * go one at a time, queued in mPendingWrites and advanced from onCharacteristicWrite.
 */
package co.syteto.android;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.LruCache;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

@TargetApi(Constants.SDK_LEVEL)
public class MiraBluetooth extends BroadcastReceiver implements BeaconConsumer, MonitorNotifier, RangeNotifier {
	/**
	 * The identity hash keeps log tags of separate instances apart.
	 */
	private final String TAG = "MiraBluetooth" + System.identityHashCode(this);

	/**
	 * Replaced whole by each update; starts as an empty map until the callback provides one.
	 */
	private RegionMap mRegions;
	private BeaconManager mBeaconManager;
	private Callback mCallback;
	private Context mContext;
	private Handler mHandler;
	private BackgroundPowerSaver backgroundPowerSaver;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Open connections by device, capped at 20. It is also the lock that scan results take before
	 * checking and adding a device.
	 */
	LruCache<BluetoothDevice, BluetoothGatt> mDevices;
	/**
	 * Set when a scan starts and cleared by the stop runnable, both on the handler thread; ranging
	 * reads it to avoid requesting a scan while one runs.
	 */
	private boolean mScanning;
	/**
	 * Service UUID to characteristic UUID to hex value for the current scan period; filled by scan
	 * and emptied when the scan stops.
	 */
	private Map<String, Map<String, String>> mServices;
	private final Map<BluetoothGatt, List<BluetoothGattCharacteristic>> mPendingWrites = new HashMap<BluetoothGatt, List<BluetoothGattCharacteristic>>();
	/**
	 * Tags the stop runnable so a new scan can cancel the pending stop and schedule its own.
	 */
	private final Object mScanStopToken = new Object();

	/**
	 * Added so the library also parses this layout; its 16-byte first identifier is what region
	 * UUIDs are matched against.
	 */
	private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

	/**
	 * Supplies the region configuration and receives reported beacons; this class only ever passes
	 * true as the state.
	 */
	public interface Callback {
		RegionMap getRegionMap();

		void bumpBeacon(boolean state, Beacon beacon);

	}

	/**
	 * Last report time per beacon for up to 50 beacons; an evicted beacon counts as new when seen
	 * again.
	 */
	private LruCache<Beacon, Long> mBeaconCache;



	/**
	 * Keeps the application context, which also serves as the BeaconConsumer context. new
	 * Handler() binds to the calling thread's looper, so construct on a thread that has one; scan
	 * and stop runnables run there.
	 */
	public MiraBluetooth(Context context, Callback callback) {
		mContext = context.getApplicationContext();
		mHandler = new Handler();
		mBeaconCache = new LruCache<Beacon, Long>(50);

		backgroundPowerSaver = new BackgroundPowerSaver(mContext);
		mBeaconManager = BeaconManager.getInstanceForApplication(mContext);
		// By default the android library only detects AltBeacons
		mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
		// Configure it to check (more or less) infrequently if it's in the background
		mBeaconManager.setBackgroundBetweenScanPeriod(Constants.BACKGROUND_SCAN_PERIOD);
		mCallback = callback;

		// LruCache reports evicted as true for size trimming and evictAll, and false for put
		// replacement or remove; only the former closes the connection.
		mDevices = new LruCache<BluetoothDevice, BluetoothGatt>(20) {
			@Override
			protected void entryRemoved(boolean evicted, BluetoothDevice device, BluetoothGatt gatt, BluetoothGatt newGatt) {
				if (evicted) gatt.close();
			}
		};
		mServices = new ConcurrentHashMap<String, Map<String, String>>();

		mRegions = new RegionMap(null);
		
		// Null on hardware without Bluetooth; isEnabled checks for that before the adapter is
		// used.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		mContext.registerReceiver(this,
				new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	/**
	 * Binding makes the library call onBeaconServiceConnect, which installs the notifiers and
	 * region monitoring.
	 */
	public void bind() {
		if (!mBeaconManager.isBound(this)) {
			mBeaconManager.bind(this);
		}
	}

	public void unbind() {
		if (mBeaconManager.isBound(this)) {
			mBeaconManager.unbind(this);
		}
	}

	public boolean isBound() {
		return mBeaconManager.isBound(this);
	}
	
	public boolean isAnyBound() {
		return mBeaconManager.isAnyConsumerBound();
	}

	/**
	 * Serializes region reloads, which come from the service connect and from every region exit.
	 */
	public synchronized void update() {
		updateRegionsAndServices();
	}

	public Boolean isEnabled() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	private void updateRegionsAndServices() {
		Log.d(TAG, "Updating regions and services");

		// The map is replaced even when monitoring is skipped below, so region service lookups see
		// the new configuration.
		mRegions = mCallback.getRegionMap();

		try {
			// If the notifier isn't us, BeaconManager hasn't been initialized
			if (this != mBeaconManager.getMonitoringNotifier()) {
				Log.i(TAG, "BeaconManager has not been initialized. Skipping update of regions.");
				return;
			}

			// Destroy and recreate all active regions in BeaconManager.
			for (Region region : mBeaconManager.getMonitoredRegions()) {
				mBeaconManager.stopMonitoringBeaconsInRegion(region);
			}
			for (String regionUUID : mRegions.getRegions()) {
				// A key that does not parse throws into the catch below, so later regions stay
				// unmonitored after all old ones were stopped.
				Region region = new Region(regionUUID, Identifier.parse(regionUUID), null, null);
				mBeaconManager.startMonitoringBeaconsInRegion(region);
			}

		} catch (Exception e) {
			Log.e(TAG, "Can't update regions", e);
		}
	}

	@Override
	public void onBeaconServiceConnect() {
		Log.d(TAG, "onBeaconServiceConnect");
		// Notifiers must be set before update, since update checks that this object is the monitor
		// notifier.
		setAltBeaconNotifiers();
		update();
	}

	private void setAltBeaconNotifiers() {
		mBeaconManager.setMonitorNotifier(this);
		mBeaconManager.setRangeNotifier(this);
		// Background mode is only set when nothing has set it yet; in background the library waits
		// BACKGROUND_SCAN_PERIOD, 3 minutes, between scans.
		if (mBeaconManager.isBackgroundModeUninitialized()) {
			mBeaconManager.setBackgroundMode(true);
		}
	}

	@Override
	public Context getApplicationContext() {
		// The library binds its service through this context, so binding outlives any single
		// activity.
		return mContext;
	}

	@Override
	public void unbindService(ServiceConnection connection) {
		getApplicationContext().unbindService(connection);
	}

	@Override
	public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
		return getApplicationContext().bindService(intent, connection, mode);
	}

	@Override
	public void didEnterRegion(Region region) {
		Log.d(TAG, "Entered a region " + region);
		// Separate try blocks keep a failed service lookup from preventing ranging, and the
		// reverse.
		try {
			scan(mRegions.getServices(region));
		} catch (Exception e) {
			Log.e(TAG, "Could not get services to scan for", e);
		}
		try {
			Log.d(TAG, "Start Ranging");
			mBeaconManager.startRangingBeaconsInRegion(region);
		} catch (Exception e) {
			Log.e(TAG, "Could not range beacons in region " + region, e);
		}
	}

	@Override
	public void didExitRegion(Region region) {
		Log.d(TAG, "Exited a region " + region);
		try {
			mBeaconManager.stopRangingBeaconsInRegion(region);
		} catch (Exception e) {
			Log.e(TAG, "Could not stop ranging beacons in region " + region, e);
		}
		// Reloading re-creates every monitored region from the callback's current map.
		update();
	}

	@Override
	public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
		// A beacon is reported if unseen or last reported more than BEACON_CACHE_LIFE ago.
		// Example: reported at 0 s, ranged at 40 s is ignored, at 61 s reported again with the
		// time reset. Exactly 60000 ms later is still ignored because the comparison is strict.
		synchronized(mBeaconCache) {
			for (Beacon beacon : beacons) {
				Long lastUpdate = mBeaconCache.get(beacon);
				if (lastUpdate == null || Constants.BEACON_CACHE_LIFE < (System.currentTimeMillis() - (long)lastUpdate)) {
					mBeaconCache.put(beacon, System.currentTimeMillis());
					Log.d(TAG, beacon.toString());
					mCallback.bumpBeacon(true, beacon);
				}  else {
					Log.d(TAG, "Ignoring beacon " + beacon.toString());
					continue;
				}
				// A scan is requested only after a report; scan itself rechecks mScanning on the
				// handler thread.
				if (!mScanning) {
					scan(mRegions.getServices(region));
				}	
			}
		}
	}

	// BluetoothGattCallback for bluetooth connections initiated by our BLE scans.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// When we have a connection event, attempt to discover GATT services.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			// Other states are not handled; the connection stays in mDevices until eviction or the
			// scan stops.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.d(TAG, "Connected to a device");
				gatt.discoverServices();
			}
		}

		// When we receive new services, attempt to write to its characteristic.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d(TAG, "Found services "+gatt.getServices());
				List<BluetoothGattCharacteristic> pending = new ArrayList<BluetoothGattCharacteristic>();
				for (BluetoothGattService service : gatt.getServices()) {
					// Lookups use the upper-case UUID string, so map keys must be upper case; a
					// lower-case key is never found.
					Map<String,String> charsToWrite = mServices.get(service.getUuid().toString().toUpperCase());
					if (charsToWrite != null) {
						for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
							if (charsToWrite.containsKey(characteristic.getUuid().toString().toUpperCase())) {
								// Example: the value "0A1F" becomes the bytes 0x0A 0x1F.
								byte[] charValue = hexToBytes(charsToWrite.get(characteristic.getUuid().toString().toUpperCase()));
								Log.d(TAG, "Writing characteristic " + characteristic.getUuid() + ": " + bytesToHex(charValue));
								// Each characteristic carries its own value, so the queue only
								// needs to hold the objects.
								characteristic.setValue(charValue);
								// One write may be pending at a time: the next one goes out from
								// onCharacteristicWrite.
								pending.add(characteristic);
							}
						}
					}
				}
				synchronized (mPendingWrites) {
					// Replaces any earlier queue for this connection.
					mPendingWrites.put(gatt, pending);
				}
				// Starts the chain; an empty queue just removes the entry.
				writeNextCharacteristic(gatt);
			} else {
				Log.d(TAG, "Error discovering services");
				// The closed connection stays in mDevices, so the device is not reconnected during
				// this scan period.
				gatt.close();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				int status) {

			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d(TAG, "Successfully wrote our characteristic");
			} else {
				Log.d(TAG, "Could not write characteristic with status " + status);
			}
			// Advances whatever the status, so one failed write does not stall the rest of the
			// queue.
			writeNextCharacteristic(gatt);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d(TAG, "Successfully reliably wrote our characteristic");
			} else {
				Log.d(TAG, "Could not reliably write our characteristic with status " + status);
			}
		}
	};

	/**
	 * Writes the head of this connection's queue; once the queue is empty, or was cleared by the
	 * scan stop, the entry is dropped.
	 */
	private void writeNextCharacteristic(BluetoothGatt gatt) {
		synchronized (mPendingWrites) {
			List<BluetoothGattCharacteristic> pending = mPendingWrites.get(gatt);
			if (pending == null || pending.isEmpty()) {
				mPendingWrites.remove(gatt);
				return;
			}
			gatt.writeCharacteristic(pending.remove(0));
		}
	}

	// Perform a BLE scan for peripherals with our characteristics UUID.
	public void scan(final Map<String, Map<String, String>> services) {
		// Services are merged even when a scan is already running, so targets from later regions
		// apply to the current scan.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mServices.putAll(services);
				if (mScanning) {
					Log.i(TAG, "Already scanning");
					return;
				}
				// With Bluetooth off nothing starts, but the stop below is still scheduled and
				// clears the merged services.
				if (!isEnabled()) {
					Log.w(TAG, "BLE is not turned on");
					return;
				}
				Log.d(TAG, "Start Scanning");
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		});

		// Stop scanning after a pre-defined scan period; a later call starts the period again, so
		// the services it adds get their whole scan time.
		mHandler.removeCallbacksAndMessages(mScanStopToken);
		// Example: a call at uptime 100000 ms schedules the stop for 130000 ms; another call at
		// 120000 ms moves it to 150000 ms.
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				// Tears down everything the period set up, including connections, targets and
				// write queues, so the next scan starts fresh.
				mBluetoothAdapter.stopLeScan(mLeScanCallback);

				// Shut off all active connections.
				for (Entry<BluetoothDevice, BluetoothGatt> d : 
					mDevices.snapshot().entrySet()) {
					d.getValue().close();
				}
				mDevices.evictAll();
				mServices.clear();
				synchronized (mPendingWrites) {
					mPendingWrites.clear();
				}
				mScanning = false;
				Log.d(TAG, "Stop Scanning");
			}
		}, mScanStopToken, SystemClock.uptimeMillis() + Constants.TIME_TO_SCAN);
	}

	// BLE Scan callback.
	private LeScanCallback mLeScanCallback = new LeScanCallback() {
		// Called for every advertisement; a device already in mDevices is skipped, giving one
		// connection per device per scan period unless it is evicted.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// put device in a cache to make sure we don't try 
			// connecting multiple times in parallel
			synchronized (mDevices) {
				if (mDevices.get(device) != null) return;
				List<UUID> uuids = parseUuids(scanRecord);

				// Check whether the device matches any of the services we're looking for
				for (String serviceUUID : mServices.keySet()) {
					// UUID.fromString accepts either case, unlike the upper-case lookup used after
					// service discovery.
					if (uuids.contains(UUID.fromString(serviceUUID))) {
						Log.d(TAG, "Found our service " + serviceUUID);
						// mDevices holds 20 entries; a connection evicted from it is closed.
						mDevices.put(device, device.connectGatt(mContext, false, mGattCallback));
						break;
					}
				}
			}
		}
	};

	/**
	 * Only logs adapter changes; a scan is not restarted when Bluetooth comes back on.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		//Broadcast receiver
		String action = intent.getAction();
		if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
			// A missing extra gives 0, which matches neither state.
			int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
			if(bluetoothState == BluetoothAdapter.STATE_ON){
				Log.d(TAG, "BLE on, bound state: " + Boolean.toString(isBound()));
			}else if(bluetoothState == BluetoothAdapter.STATE_OFF){
				Log.d(TAG, "BLE off");
			}
		}
	}

	/**
	 * Entry and exit are handled in their own callbacks, so the state report is ignored.
	 */
	@Override
	public void didDetermineStateForRegion(int state, Region region) {
	}

	final private static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Masking to 0..255 makes negative bytes print correctly. Example: 0x0A and (byte)0xF3 give
	 * "0AF3".
	 */
	private static String bytesToHex(byte[] bytes) {
		if(bytes==null) return null;
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Two digits per byte, high nibble first: "A0" gives 0xA0. An odd length makes charAt(i+1)
	 * throw.
	 */
	private static byte[] hexToBytes(String s){
		if(s==null) return null;
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}

	/**
	 * Walks advertising data as structures of a length byte, which counts the type byte plus data,
	 * then the type. It stops at a zero length or a length running past the end.
	 */
	private static List<UUID> parseUuids(byte[] advertisedData) {
		List<UUID> uuids = new ArrayList<UUID>();

		ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
		while(buffer.remaining() > 2) {
			int length = buffer.get() & 0xFF;
			if(length == 0) break;
			if(length > buffer.remaining()) break;

			byte type = buffer.get();
			int dataLength = length - 1;
			// end is fixed first so the position moves past each structure whatever its case
			// consumed.
			int end = buffer.position() + dataLength;
			switch(type) {
			case 0x02: // Partial list of 16-bit UUIDs
			case 0x03: // Complete list of 16-bit UUIDs
				// 16-bit UUIDs expand into the Bluetooth base UUID: 0x180F gives
				// 0000180f-0000-1000-8000-00805f9b34fb. Formatter prints a negative Short as
				// unsigned, so 0xFFFF gives 0000ffff.
				while(dataLength >= 2) {
					uuids.add( UUID.fromString(String.format(
							"%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
					dataLength -= 2;
				}
				break;

			case 0x06: // Partial list of 128-bit UUIDs
			case 0x07: // Complete list of 128-bit UUIDs
				// On air the low eight bytes come first, then the high eight.
				while(dataLength >= 16) {
					long lsb = buffer.getLong();
					long msb = buffer.getLong();
					uuids.add(new UUID(msb, lsb));
					dataLength -= 16;
				}
				break;

			default:
				break;
			}
			buffer.position(end);
		}

		return uuids;
	}

}
