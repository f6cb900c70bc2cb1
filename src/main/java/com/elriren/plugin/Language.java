/*
 * Maps each language constant to a number, a short name and a locale language tag, kept in
 * parallel arrays indexed by the number minus one. fromLocale and fromInt turn a tag or a number
 * back into a constant.
 */
package com.elriren.plugin;

import java.util.Locale;

public enum Language {
	EN(1),
	BM(2),
	CN(3),
	UNKNOWN(4);
	
	private static String[] strLocale = { "en", "ms", "zh", "" };
	private String[] strValue = { "EN", "BM", "CN", "UNKNOWN" };
	private int intValue;
	Language(int value) {
		intValue = value;
	}
	
	public int valueOf() { return intValue; }
	public int indexOf() { return intValue-1; } // zero-based index into the string tables
	
	public String toString() {
		return strValue[indexOf()];
	}
	
	public String toLocale() {
		return strLocale[indexOf()];
	}
	
	/**
	 * Compares the locale's language case-insensitively with the tag table, e.g. "zh" sits at
	 * index 2 and gives fromInt(3) = CN; a language with no match stays EN.
	 */
	public static Language fromLocale(Locale value) {
		Language result = EN;
		
		for (int i=0; i<strLocale.length; i++) {
			if( strLocale[i].equalsIgnoreCase( value.getLanguage() ) ) {
				result = fromInt( i+1 );
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Any number other than 1, 2 or 3 yields UNKNOWN.
	 */
	public static Language fromInt(int value) {
	    Language result = UNKNOWN;
	    
	    switch(value)
	    {
	    	case 1:
	    		result = EN;
	    		break;
	    	case 2:
	    		result = BM;
	    		break;
	    	case 3:
	    		result = CN;
	    		break;
	    	default:
	    		break;
	    }
	    
	    return result;
	}
}
