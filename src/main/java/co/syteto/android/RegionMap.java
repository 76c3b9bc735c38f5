/*
 * Holds the configuration as region UUID to service UUID to characteristic UUID to hex value,
 * swapped whole by setMap; null becomes an empty map. getServices() merges every region's
 * services. getServices(region) looks up by the region's first identifier in upper case.
 */
package co.syteto.android;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.altbeacon.beacon.Region;

public class RegionMap {
	private Map<String, Map<String, Map<String, String>>> mMap;

	public RegionMap(Map<String, Map<String, Map<String, String>>> map) {
		setMap(map);
	}

	public synchronized void setMap(Map<String, Map<String, Map<String, String>>> map) {
		mMap = map == null ? new HashMap<String, Map<String, Map<String, String>>>() : map;
	}

	public Collection<String> getRegions() {
		return mMap.keySet();
	}

	public Map<String, Map<String, String>> getServices() {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (String uuid : mMap.keySet()) {
			// A service UUID shared by several regions keeps only one region's characteristic map.
			map.putAll(mMap.get(uuid));
		}
		return map;
	}

	public Map<String, Map<String, String>> getServices(Region region) {
		// Keys must be upper-case UUID strings; an unknown region returns null.
		return mMap.get(region.getId1().toUuid().toString().toUpperCase());
	}
}
