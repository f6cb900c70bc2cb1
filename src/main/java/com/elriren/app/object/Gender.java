/*
 * Maps gender codes 1 to 3 to constants and back. fromInt turns any other code, such as 0, into
 * UNKNOWN, and toString reads strValue at code minus one.
 */
package com.elriren.app.object;

public enum Gender {
	MALE(1),
	FEMALE(2),
	UNKNOWN(3);
	
	private int intValue;
	private String[] strValue = new String[] {"MALE", "FEMALE", "UNKNOWN"};
	
	private Gender(int value) {
		this.intValue = value;
	}
	
	public static Gender fromInt(int gender) {
		Gender result = UNKNOWN;
		switch(gender) {
		case 1 : result = MALE; break;
		case 2 : result = FEMALE; break;
		}
		return result;
	}
	
	public int valueOf() {
		return this.intValue;
	}
	
	public int indexOf() {
		return this.intValue - 1;
	}
	
	@Override 
	public String toString() {
		return strValue[this.indexOf()];
	}

}
