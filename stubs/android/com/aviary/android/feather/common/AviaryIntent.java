// Stand-in for the image editor SDK's intent factory (com.aviary.android.feather.common.AviaryIntent),
// which cannot be had: only the member the app calls.
package com.aviary.android.feather.common;

import android.content.Context;
import android.content.Intent;

public class AviaryIntent {

    /**
     * The intent that starts the SDK's content service (CdsService). The stand-in service uses
     * neither the secret nor the second value.
     */
    public static Intent createCdsInitIntent(Context context, String apiKeySecret, String value) {
        return new Intent(context, CdsService.class);
    }
}
