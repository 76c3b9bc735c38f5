// Stand-in for the AltBeacon library's org.altbeacon.beacon.BeaconParser: keeps the layout; no radio
// data is ever parsed.
package org.altbeacon.beacon;

public class BeaconParser {
	private String beaconLayout;

	public BeaconParser setBeaconLayout(String beaconLayout) {
		this.beaconLayout = beaconLayout;
		return this;
	}
}
