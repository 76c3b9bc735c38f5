/*
 * Drives Mira end to end under Robolectric against a test backend from AppTestSupport. The tests
 * check four things: opening HomeActivity fetches the region map and monitors its one region; an
 * empty or updating switch backend starts nothing; a beacon ranged twice is reported once, with
 * the last known position; and a scan that advertises the configured service makes the app write
 * that service's characteristics one at a time. setUp gives each test a new BeaconManager and
 * backend, and tearDown stops every backend a test started.
 */
package co.syteto.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import backend.Power20Backend;

import com.belrovia.arms.free.AppTestSupport;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.ui.activity.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class MiraTest {

	/**
	 * Kept upper-case, the form Mira reports; the ranging test builds its beacon from the
	 * lower-case text to show that the report upper-cases it.
	 */
	private static final String REGION = "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6";
	/**
	 * 0xFFF0 placed in the Bluetooth base UUID, which is why the 16-bit scan entry F0 FF matches
	 * it.
	 */
	private static final UUID SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
	private static final UUID CHARACTERISTIC = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
	private static final UUID SECOND_CHARACTERISTIC = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Power20Backend backend;
	/**
	 * Only the switch test creates this, hence the null check in tearDown.
	 */
	private Power20Backend switchBackend;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The beacon library keeps one BeaconManager per process; each test starts with a new one.
		Field instance = BeaconManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so the target object passed is null.
		instance.set(null, null);
		backend = AppTestSupport.freshApp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		backend.stop();
		if (switchBackend != null) {
			switchBackend.stop();
		}
	}

	/**
	 * After setUp has cleared the instance, the first call here builds a new manager for this
	 * test.
	 */
	private BeaconManager beaconManager() {
		return BeaconManager.getInstanceForApplication(app);
	}

	private void startHome() throws Exception {
		// setup takes HomeActivity through creation to resumed and visible, so anything it starts
		// at launch has run before settle.
		Robolectric.buildActivity(HomeActivity.class).setup();
		AppTestSupport.settle();
	}

	private void startMira() throws Exception {
		// Starts Mira directly with the key the app uses, so these tests do not depend on
		// HomeActivity.
		Mira.start(app, ApplicationSpecificConstants.MIRA_API_KEY);
		AppTestSupport.settle();
	}

	@Test
	public void switchOnStartsMiraWhoseRegionMapIsMonitored() throws Exception {
		startHome();

		// The expected list is exact: a second fetch or any other Mira request would fail it.
		assertEquals(Collections.singletonList("region_map api_key=" + ApplicationSpecificConstants.MIRA_API_KEY),
				backend.getMiraRequests());
		Collection<Region> regions = beaconManager().getMonitoredRegions();
		assertEquals(1, regions.size());
		// Compared as UUIDs, so the letter case of the region text does not matter.
		assertEquals(UUID.fromString(REGION), regions.iterator().next().getId1().toUuid());
	}

	@Test
	public void switchOffOrFailingStartsNothing() throws Exception {
		File data = folder.newFile("backend.json");
		Files.write(data.toPath(), "{\"apps\": {}}".getBytes("UTF-8"));
		switchBackend = Power20Backend.start(0, new File("src/main/assets/power20_root"), data);
		System.setProperty("power20.server", "http://127.0.0.1:" + switchBackend.getPort() + "/");
		startHome();
		// Mira's constructor binds MiraBluetooth and fetches the map at once, so no request and no
		// bound consumer together show that no Mira was created.
		assertTrue(backend.getMiraRequests().isEmpty());
		assertFalse(beaconManager().isAnyConsumerBound());

		// The same launch is repeated with the backend marked as updating, and the same two checks
		// must hold.
		switchBackend.setUpdating(true);
		startHome();
		assertTrue(backend.getMiraRequests().isEmpty());
		assertFalse(beaconManager().isAnyConsumerBound());
	}

	@Test
	public void rangedBeaconIsReportedOnceWithinCacheLife() throws Exception {
		Location location = new Location(LocationManager.PASSIVE_PROVIDER);
		location.setLatitude(52.5);
		location.setLongitude(13.25);
		// This fix is the position the report must carry: latitude 52.5, longitude 13.25.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);
		startMira();
		Region region = beaconManager().getMonitoredRegions().iterator().next();
		// Entering the region must start ranging it, which the next line checks.
		beaconManager().getMonitoringNotifier().didEnterRegion(region);
		assertTrue(beaconManager().getRangedRegions().contains(region));

		// Mira upper-cases the UUID and reads ids 2 and 3 as ints, so this beacon must be reported
		// as REGION, 7 and 42.
		Beacon beacon = new Beacon.Builder().setId1(REGION.toLowerCase()).setId2("7").setId3("42").build();
		beaconManager().getRangingNotifier().didRangeBeaconsInRegion(Arrays.asList(beacon), region);
		// The second sighting comes within the cache life, so it must not send a second report.
		beaconManager().getRangingNotifier().didRangeBeaconsInRegion(Arrays.asList(beacon), region);
		// bumpBeacon sends on AsyncTask's thread pool, so settle runs before the reports are read.
		AppTestSupport.settle();
		List<Map<String, Object>> reports = backend.getMiraReports();
		assertEquals(1, reports.size());
		Map<String, Object> report = reports.get(0);
		assertEquals(ApplicationSpecificConstants.MIRA_API_KEY, report.get("api_key"));
		assertEquals(REGION, report.get("uuid"));
		// The backend reads JSON integers as Long, so comparing with the int 7 would fail.
		assertEquals(7L, report.get("major"));
		assertEquals(42L, report.get("minor"));
		assertEquals(52.5, report.get("latitude"));
		assertEquals(13.25, report.get("longitude"));
	}

	@Test
	public void scanResultWithConfiguredServiceGetsItsCharacteristicsWrittenOneAtATime() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		startMira();
		Region region = beaconManager().getMonitoredRegions().iterator().next();
		beaconManager().getMonitoringNotifier().didEnterRegion(region);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one LE scan callback must be registered by now.
		BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();

		// Flags, then a complete 128-bit list with another service: not ours, no connection.
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
		// 0x11 = 17 bytes follow the length byte: type 0x07, a complete list of 128-bit UUIDs,
		// then 16 UUID bytes.
		byte[] otherService = { 0x11, 0x07, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
		// {2, 1, 6} is a flags structure (length 2, type 0x01, value 6); the final zero length
		// byte ends the record.
		callback.onLeScan(other, -60, concat(new byte[] { 2, 1, 6 }, otherService, new byte[] { 0, 0 }));
		assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());

		// The same, followed by a 16-bit list holding 0xFFF0 (little-endian): our service.
		BluetoothDevice ours = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
		// {3, 3, F0, FF}: length 3, type 0x03 (complete 16-bit list), holding 0xFFF0; this shows
		// that the app looks past an unrelated structure to find its service.
		callback.onLeScan(ours, -60, concat(new byte[] { 2, 1, 6 }, otherService, new byte[] { 3, 3, (byte) 0xF0, (byte) 0xFF, 0 }));
		BluetoothGatt gatt = shadowOf(ours).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID uuid : new UUID[] { CHARACTERISTIC, SECOND_CHARACTERISTIC }) {
			service.addCharacteristic(new BluetoothGattCharacteristic(uuid,
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		}
		shadowOf(gatt).addDiscoverableService(service);
		// A device's stack confirms a write later: the confirmations are held back here.
		final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
		final List<BluetoothGattCharacteristic> written = new ArrayList<>();
		// Connection and discovery events go straight through, while write confirmations are only
		// recorded, so the test decides when each write completes.
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				written.add(c);
			}
		});
		// Connecting leads to service discovery and then to the first write.
		shadowOf(gatt).notifyConnection(ours.getAddress());

		assertEquals(1, written.size());
		// Only one write is sent before any confirmation; its bytes are the value the region map
		// gives CHARACTERISTIC.
		assertArrayEquals(new byte[] { 0x01, (byte) 0xA0 }, shadowOf(gatt).getLatestWrittenBytes());
		// Confirming the first write is what makes the app send the second.
		app.onCharacteristicWrite(gatt, written.get(0), BluetoothGatt.GATT_SUCCESS);
		assertEquals(2, written.size());
		assertArrayEquals(new byte[] { 0x02, (byte) 0xB0 }, shadowOf(gatt).getLatestWrittenBytes());
		// Running the main clock on by TIME_TO_SCAN must be enough for the connection to be
		// closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.TIME_TO_SCAN));
		assertTrue(shadowOf(gatt).isClosed());
	}

	/**
	 * Joins the advertising structures in order; this write overload of ByteArrayOutputStream
	 * throws no IOException.
	 */
	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
