/*
 * Countries with codes 1 to 4 and short labels; fromInt maps a code back and yields UNKNOWN for 4
 * and for any other value.
 */
package com.elriren.app.object;

public enum Country {
	MY(1),
	SG(2),
	TW(3),
	UNKNOWN(4);
	
	private int intValue;
	private String[] strValue = { "MY", "SG", "TW", "UNKNOWN" };

	private Country(int value) {
		this.intValue = value;
	}
	public int indexOf() {
		return this.intValue - 1;
	}
	public int valueOf() {
		return this.intValue;
	}
	public String toString() {
		// Label by zero-based index, e.g. TW(3) gives index 2, which is "TW".
		return strValue[indexOf()];
	}
	public static Country fromInt(int n) {
		Country country = UNKNOWN;
		switch(n) 
		{
			case 1:
			{
				country = MY;
				break;
			}
			case 2:
			{
				country = SG;
				break;
			}
			case 3:
			{
				country = TW;
				break;
			}
		}
		return country;
	}
}
