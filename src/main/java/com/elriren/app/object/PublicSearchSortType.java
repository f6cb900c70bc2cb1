/*
 * Lists the sort orders for public search, each with a text key returned by toString and a numeric
 * code in the public intValue field.
 */
package com.elriren.app.object;

public enum PublicSearchSortType {
	RECENT("Recent", 1),
	NEAREST("Nearest", 2),
	LOWER_PRICE("LowerPrice", 3),
	HIGHER_PRICE("HigherPrice", 4),
	URGENT("Urgent", 5),
	POPULAR("Popular", 6);
	
	private String stringValue;
	public final int intValue;
	
	private PublicSearchSortType(String toString, int value) {
		stringValue = toString;
		intValue = value;
	}
	
	@Override
	public String toString() {
		return stringValue;
	}
}
