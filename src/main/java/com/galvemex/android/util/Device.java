/*
 * Builds a readable device name from the build manufacturer and model, leaving out the
 * manufacturer when the model already starts with it.
 */
package com.galvemex.android.util;

import android.os.Build;

public class Device {

    public static String getModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return Str.capitalize(model);
        } else {
            return Str.capitalize(manufacturer) + " " + model;
        }
    }

}
