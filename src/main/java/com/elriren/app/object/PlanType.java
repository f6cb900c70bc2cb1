/*
 * Plan kinds with fixed codes 1 to 3 and display names.
 */
package com.elriren.app.object;

public enum PlanType {
	PREPAID(1),
	SUBSCRIBE(2),
	UNKNOWN(3);
	private String[] strValue = {"Prepaid", "Subscribe", "UNKNOWN"};
	private int intValue;
	
	PlanType(int value) {
		this.intValue = value; }
	
	public int valueOf() { return intValue; }
	public int indexOf() { return intValue - 1; }
	/**
	 * indexOf turns codes 1 to 3 into strValue indexes 0 to 2, e.g. SUBSCRIBE gives "Subscribe".
	 * The array order must match the codes.
	 */
	@Override
	public String toString() { return strValue[indexOf()]; }
	
	public static PlanType fromInt(int value) {
		PlanType type = UNKNOWN;
		switch (value) {
		case 1: type = PREPAID; break;
		case 2: type = SUBSCRIBE; break;
		}
		return type;
	}
}
