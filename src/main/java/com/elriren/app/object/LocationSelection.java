/*
 * Maps stored integer codes to how the location is chosen. Any code other than 1 or 2, including
 * 0, gives UNKNOWN.
 */
package com.elriren.app.object;

public enum LocationSelection {
	UNKNOWN(0),
	PROVIDER(1),
	USER(2);
	private int intValue;
	LocationSelection(int value) {
		intValue = value; }
	
	public int valueOf() {
		return intValue; }
	
	public static LocationSelection fromInt(int value) {
		LocationSelection type = UNKNOWN;
		switch (value) {
	        case 1: type = PROVIDER; break;
	        case 2: type = USER; break;
		}
		return type;
	}
}
