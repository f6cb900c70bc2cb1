/*
 * Holds shared string keys: an intent action for address lookup, the extra names for its address,
 * latitude and longitude, and a language reference key.
 */
package com.elriren.plugin;

public class Const {
	public static final String ACTION_ADDRESS_LOCATOR = "com.elriren.app.intent.action.ADDRESS_LOCATOR";
	public static final String ADDRESS_LOCATOR_ADDR = "ADDRESS_LOCATOR_ADDR";
	public static final String ADDRESS_LOCATOR_LAT = "ADDRESS_LOCATOR_LAT";
	public static final String ADDRESS_LOCATOR_LNG = "ADDRESS_LOCATOR_LNG";
	public static final String SYSTEM_REFERENCE_LANGUAGE = "REFERENCE_LANGUAGE";
}
