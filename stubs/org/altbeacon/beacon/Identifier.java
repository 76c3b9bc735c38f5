// Stand-in for the AltBeacon library's org.altbeacon.beacon.Identifier: a UUID or a number as text.
package org.altbeacon.beacon;

import java.util.UUID;

public class Identifier {
	private final String value;

	private Identifier(String value) {
		this.value = value;
	}

	/**
	 * Takes a UUID with dashes or a decimal number.
	 */
	public static Identifier parse(String stringValue) {
		if (stringValue.indexOf('-') > 0) {
			return new Identifier(UUID.fromString(stringValue).toString());
		}
		return new Identifier(String.valueOf(Integer.parseInt(stringValue)));
	}

	public UUID toUuid() {
		return UUID.fromString(value);
	}

	public int toInt() {
		return Integer.parseInt(value);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Identifier && value.equals(((Identifier) other).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
