// Stand-in for the image editor SDK's utilities (com.aviary.android.feather.common.utils.SDKUtils),
// which cannot be had: only the member the app calls.
package com.aviary.android.feather.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SDKUtils {

    /**
     * The API key from the manifest meta-data com.aviary.android.feather.v1.API_KEY, or null when
     * it is not there.
     */
    public static String getApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.aviary.android.feather.v1.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
