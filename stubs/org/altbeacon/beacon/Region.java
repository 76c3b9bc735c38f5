// Stand-in for the AltBeacon library's org.altbeacon.beacon.Region: equal by unique id.
package org.altbeacon.beacon;

/**
 * Unlike the library's Region, only getId1 exists here, with no getUniqueId or other getters.
 */
public class Region {
	private final String uniqueId;
	private final Identifier id1;
	private final Identifier id2;
	private final Identifier id3;

	public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
		this.uniqueId = uniqueId;
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
	}

	public Identifier getId1() {
		return id1;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Region && uniqueId.equals(((Region) other).uniqueId);
	}

	@Override
	public int hashCode() {
		return uniqueId.hashCode();
	}

	@Override
	public String toString() {
		return "id1: " + id1 + " id2: " + id2 + " id3: " + id3;
	}
}
