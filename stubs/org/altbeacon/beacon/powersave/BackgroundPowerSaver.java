// Stand-in for the AltBeacon library's org.altbeacon.beacon.powersave.BackgroundPowerSaver: there is
// no scanning whose rate it could lower.
package org.altbeacon.beacon.powersave;

import android.content.Context;

public class BackgroundPowerSaver {
	public BackgroundPowerSaver(Context context) {
	}
}
