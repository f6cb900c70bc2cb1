package com.galvemex.android.util;

/**
 * Network helpers.
 */
public class Net {

	/**
	 * Makes a URL sent by the server loadable: surrounding blanks are dropped, backslashes (the
	 * server writes relative paths with them) become slashes and spaces are encoded as %20.
	 */
	public static String normalizaURL(String url) {
		return url.trim().replace('\\', '/').replace(" ", "%20");
	}
}
