/*
 * Maps server status codes to named states with display text; fromInt returns UNKNOWN for any code
 * without a case, such as 2 to 5, 13 or a negative value, as well as for 0.
 */
package com.elriren.app.object;

public enum Status {
	UNKNOWN("Unknown", 0),
	ACTIVE("Active", 1),
	EXPIRED("Expired", 6),
	DELETED("Deleted", 7),
	PENDING("Pending", 8),
	ERROR("Error", 9),
	VERIFIED("Verified", 10),
	COMPLETED("Completed", 11),
	NOTIFY("Notify", 12),
	SOFT_DELETED("Soft Delete", 14),
	REDEEM("Redeem", 15),
	UNCOMING("Redeem", 16);

	private String stringValue;
	public final int intValue;

	Status(String toString, int value) {
		stringValue = toString;
		intValue = value;
	}

	/**
	 * Returns the display text, not the constant name, so SOFT_DELETED prints as "Soft Delete" and
	 * Status.valueOf on that text would throw.
	 */
	@Override
	public String toString() {
		return stringValue;
	}

	public static Status fromInt(int value) {
		Status item = UNKNOWN;
		switch (value) {
			case 1: {
				item = Status.ACTIVE;
				break;
			}
			case 6: {
				item = Status.EXPIRED;
				break;
			}
			case 7: {
				item = Status.DELETED;
				break;
			}
			case 8: {
				item = Status.PENDING;
				break;
			}
			case 9: {
				item = Status.ERROR;
				break;
			}
			case 10: {
				item = Status.VERIFIED;
				break;
			}
			case 11: {
				item = Status.COMPLETED;
				break;
			}
			case 12: {
				item = Status.NOTIFY;
				break;
			}
			case 14: {
				item = Status.SOFT_DELETED;
				break;
			}
			case 15: {
				item = Status.REDEEM;
				break;
			}
			case 16: {
				item = Status.UNCOMING;
				break;
			}
		}
		return item;
	}
}
