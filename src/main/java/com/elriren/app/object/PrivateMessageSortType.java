/*
 * Sort options for private messages, each pairing a display label returned by toString with an
 * integer code in intValue.
 */
package com.elriren.app.object;

public enum PrivateMessageSortType {
	DESC_ASC("Description Ascending", 1), 
	DESC_DESC("Description Descending", 2);

	private String stringValue;
	public final int intValue;

	private PrivateMessageSortType(String toString, int value) {
		stringValue = toString;
		intValue = value;
	}

	@Override
	public String toString() {
		return stringValue;
	}

}
