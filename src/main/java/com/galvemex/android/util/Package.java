package com.galvemex.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the running application package.
 */
public class Package {

	/**
	 * Returns the version name of the context's package, or "" when the package manager does not
	 * know it.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
