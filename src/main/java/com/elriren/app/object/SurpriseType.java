/*
 * Names surprise kinds by integer codes 1 to 5 with display text; fromInt returns UNKNOWN for any
 * code outside that range.
 */
package com.elriren.app.object;

public enum SurpriseType {

	VOUCHER(1),
	SPECIAL(2),
	FREE_GIFT(3),
	SURPRISE(4),
	UNKNOWN(5);

	private String[] strValue = { "Voucher", "Special", "Free Gift", "Surprise", "UNKNOWN" };
	private int intValue;

	SurpriseType(
		int value
	) {
		intValue = value;
	}

	public int valueOf() {
		return intValue;
	}

	/**
	 * Turns the 1-based code into a 0-based index into strValue, e.g. FREE_GIFT 3 gives 2, which
	 * is "Free Gift".
	 */
	public int indexOf() {
		return intValue - 1;
	}

	public String toString() {
		return strValue[indexOf()];
	}

	public static SurpriseType fromInt(int value) {
		SurpriseType item = UNKNOWN;
		switch (value) {
			case 1: {
				item = VOUCHER;
				break;
			}
			case 2: {
				item = SPECIAL;
				break;
			}
			case 3: {
				item = FREE_GIFT;
				break;
			}
			case 4: {
				item = SURPRISE;
				break;
			}
			case 5: {
				item = UNKNOWN;
				break;
			}
		}
		return item;
	}
}
