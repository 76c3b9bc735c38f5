// Stand-in for the AltBeacon library's org.altbeacon.beacon.Beacon: equal by its identifiers.
package org.altbeacon.beacon;

import java.util.Arrays;

/**
 * Holds exactly three identifiers, unlike the library's Beacon, which carries any number of them
 * plus RSSI, distance and transmit power.
 */
public class Beacon {
	private final Identifier id1;
	private final Identifier id2;
	private final Identifier id3;

	private Beacon(Identifier id1, Identifier id2, Identifier id3) {
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
	}

	public Identifier getId1() {
		return id1;
	}

	public Identifier getId2() {
		return id2;
	}

	public Identifier getId3() {
		return id3;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Beacon)) {
			return false;
		}
		Beacon beacon = (Beacon) other;
		return Arrays.equals(new Object[] { id1, id2, id3 }, new Object[] { beacon.id1, beacon.id2, beacon.id3 });
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { id1, id2, id3 });
	}

	@Override
	public String toString() {
		return "id1: " + id1 + " id2: " + id2 + " id3: " + id3;
	}

	public static class Builder {
		private Identifier id1;
		private Identifier id2;
		private Identifier id3;

		public Builder setId1(String id1String) {
			id1 = Identifier.parse(id1String);
			return this;
		}

		public Builder setId2(String id2String) {
			id2 = Identifier.parse(id2String);
			return this;
		}

		public Builder setId3(String id3String) {
			id3 = Identifier.parse(id3String);
			return this;
		}

		public Beacon build() {
			return new Beacon(id1, id2, id3);
		}
	}
}
