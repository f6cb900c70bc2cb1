/*
 * Maps app languages to codes 1 to 4 and to locale language codes. fromLocale compares the
 * locale's language with strLocale, ignoring case: ms gives BM and zh gives CN. It falls back to
 * EN when nothing matches, as with fr.
 */
package com.elriren.app.object;

import java.util.Locale;

public enum Language {
	EN(1),
	BM(2),
	CN(3),
	UNKNOWN(4);
	
	private static String[] strLocale = new String[] {"en", "ms", "zh", ""};
	private int intValue;
	private String[] strValue = new String[] {"EN", "BM", "CN", "UNKNOWN"};
	
	private Language(int value) {
		this.intValue = value;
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
	
	public String toLocale() {
		return strLocale[this.indexOf()];
	}
	
	public static Language fromLocale(Locale locale) {
		Language result = EN;
		for (int i=0; i<strLocale.length; i++) {
			if (strLocale[i].equalsIgnoreCase(locale.getLanguage())) {
				result = fromInt(i+1);
				break;
			}
		}
		return result;
	}
	
	public static Language fromInt(int language) {
		Language result = UNKNOWN;
		switch(language) {
		case 1 : result = EN; break;
		case 2 : result = BM; break;
		case 3 : result = CN; break;
		}
		return result;
	}
	
}
