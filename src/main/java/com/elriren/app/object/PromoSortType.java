/*
 * Sort options for promotions. toString yields a label such as LowerPrice, while Enum.valueOf
 * still expects the constant name such as LOWER_PRICE.
 */
package com.elriren.app.object;

public enum PromoSortType {
	RECENT("Recent", 1), 
	NEAREST("Nearest", 2),
	LOWER_PRICE("LowerPrice", 3),
	HIGHER_PRICE("HigherPrice", 4),
	URGENT("Urgent", 5),
	POPULAR("Popular", 6);

	private String stringValue;
	public final int intValue;

	private PromoSortType(String toString, int value) {
		stringValue = toString;
		intValue = value;
	}

	@Override
	public String toString() {
		return stringValue;
	}

}
