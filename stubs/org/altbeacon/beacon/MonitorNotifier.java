// Stand-in for the AltBeacon library's org.altbeacon.beacon.MonitorNotifier.
package org.altbeacon.beacon;

public interface MonitorNotifier {
	void didEnterRegion(Region region);

	void didExitRegion(Region region);

	void didDetermineStateForRegion(int state, Region region);
}
