/*
 * Maps the server's numeric announcement type to a constant and a display label, with fromInt
 * turning any code other than 1 to 3 into UNKNOWN.
 */
package com.elriren.app.object;

public enum AnnouncementType {
	UNKNOWN(0), SYSTEM(1), GENERAL(2), ADVERTISEMENT(3);

	private String[] strValue = { "Unknown", "System", "General", "Advertisement" };
	private int intValue;

	private AnnouncementType(int value) {
		this.intValue = value;
	}

	/**
	 * UNKNOWN yields -1, and the others count from 0.
	 */
	public int indexOf() {
		return intValue - 1;
	}

	public int valueOf() {
		return intValue;
	}

	@Override
	public String toString() {
		return strValue[intValue];
	}

	public static AnnouncementType fromInt(int value) {
		AnnouncementType type = AnnouncementType.UNKNOWN;
		switch (value) {
		case 1:
			type = AnnouncementType.SYSTEM;
			break;

		case 2:
			type = AnnouncementType.GENERAL;
			break;
		case 3:
			type = AnnouncementType.ADVERTISEMENT;
			break;
		default:
			break;
		}
		return type;
	}
}
