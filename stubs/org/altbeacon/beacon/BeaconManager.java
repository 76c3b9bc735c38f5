// Stand-in for the AltBeacon library's org.altbeacon.beacon.BeaconManager: binding connects at once
// (reported on the main thread), monitored and ranged regions and the notifiers are kept; no radio,
// so notifiers hear only what is handed to them directly.
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BeaconManager {
	private static BeaconManager instance;

	private final List<BeaconParser> beaconParsers = new ArrayList<BeaconParser>();
	private final Set<BeaconConsumer> consumers = new LinkedHashSet<BeaconConsumer>();
	private final Set<Region> monitoredRegions = new LinkedHashSet<Region>();
	private final Set<Region> rangedRegions = new LinkedHashSet<Region>();
	private MonitorNotifier monitorNotifier;
	private RangeNotifier rangeNotifier;
	private Boolean backgroundMode;
	private long backgroundBetweenScanPeriod;

	/**
	 * The context is not kept here, unlike the library, which holds the application context.
	 */
	public static synchronized BeaconManager getInstanceForApplication(Context context) {
		if (instance == null) {
			instance = new BeaconManager();
		}
		return instance;
	}

	public List<BeaconParser> getBeaconParsers() {
		return beaconParsers;
	}

	/**
	 * Kept but never read, so the timing of background scans does not change.
	 */
	public void setBackgroundBetweenScanPeriod(long period) {
		backgroundBetweenScanPeriod = period;
	}

	public void bind(final BeaconConsumer consumer) {
		synchronized (consumers) {
			consumers.add(consumer);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isBound(consumer)) {
					consumer.onBeaconServiceConnect();
				}
			}
		});
	}

	public void unbind(BeaconConsumer consumer) {
		synchronized (consumers) {
			consumers.remove(consumer);
		}
	}

	public boolean isBound(BeaconConsumer consumer) {
		synchronized (consumers) {
			return consumers.contains(consumer);
		}
	}

	public boolean isAnyConsumerBound() {
		synchronized (consumers) {
			return !consumers.isEmpty();
		}
	}

	public void setMonitorNotifier(MonitorNotifier notifier) {
		monitorNotifier = notifier;
	}

	public MonitorNotifier getMonitoringNotifier() {
		return monitorNotifier;
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	public RangeNotifier getRangingNotifier() {
		return rangeNotifier;
	}

	public boolean isBackgroundModeUninitialized() {
		return backgroundMode == null;
	}

	public void setBackgroundMode(boolean backgroundMode) {
		this.backgroundMode = backgroundMode;
	}

	/**
	 * There is no bound-consumer check here, unlike the library, which throws RemoteException when
	 * unbound; the region is only recorded.
	 */
	public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		monitoredRegions.add(region);
	}

	public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
		monitoredRegions.remove(region);
	}

	public synchronized Collection<Region> getMonitoredRegions() {
		return new ArrayList<Region>(monitoredRegions);
	}

	/**
	 * Only records the region, with no bound check, as in startMonitoringBeaconsInRegion.
	 */
	public synchronized void startRangingBeaconsInRegion(Region region) throws RemoteException {
		rangedRegions.add(region);
	}

	public synchronized void stopRangingBeaconsInRegion(Region region) throws RemoteException {
		rangedRegions.remove(region);
	}

	public synchronized Collection<Region> getRangedRegions() {
		return new ArrayList<Region>(rangedRegions);
	}
}
