/*
 * Tells whether a location came from a provider or from the user, with a numeric code; fromInt
 * treats any value but 1 or 2 as UNKNOWN.
 */
package com.elriren.plugin;

public enum LocationSelection {
	UNKNOWN(0),
	PROVIDER(1),
	USER(2);
	private int intValue;
	LocationSelection(int value) {
		intValue = value;
	}
	
	public int valueOf() { return intValue; }
	
	public static LocationSelection fromInt(int value) {
	    LocationSelection result = UNKNOWN;
	    
	    switch(value)
	    {
	    	case 1:
	    		result = PROVIDER;
	    		break;
	    	case 2:
	    		result = USER;
	    		break;
	    	default:
	    		break;
	    }
	    
	    return result;
	}
}
