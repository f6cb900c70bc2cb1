/*
 * Item conditions with integer codes 0 to 4 and display labels; fromInt maps a code back and falls
 * back to UNKNOWN.
 */
package com.elriren.app.object;

public enum Condition {
	NA(0),
	NEW(1),
	PRE_OWNED(2),
	LOOK_NEW(3),
	UNKNOWN(4);
	
	private int intValue;
	private String[] strValue = { "N/A", "New", "Pre-Owned", "Look New", "UNKNOWN" };

	private Condition(int value) {
		this.intValue = value;
	}
	public int valueOf() {
		return this.intValue;
	}
	/**
	 * Position counted from code 1, e.g. NEW gives 0.
	 */
	public int indexOf() {
		return this.intValue - 1;
	}
	public String toString() {
		// strValue is indexed by the raw value, starting at NA(0)
		return strValue[valueOf()];
	}
	public static Condition fromInt(int n) {
		// Any code outside 0 to 4, e.g. 9, leaves the UNKNOWN default.
		Condition lang = UNKNOWN;
		switch(n) 
		{
			case 0:
			{
				lang = NA;
				break;
			}
			case 1:
			{
				lang = NEW;
				break;
			}
			case 2:
			{
				lang = PRE_OWNED;
				break;
			}
			case 3:
			{
				lang = LOOK_NEW;
				break;
			}
			case 4:
			{
				lang = UNKNOWN;
				break;
			}
		}
		return lang;
	}
}
