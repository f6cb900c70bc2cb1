package com.elriren.app.settings;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Android's back key on an activity above its task's root ends in the activity's own finish().
 * Robolectric's onBackPressed calls its shadow's finish instead, which skips an activity that
 * overrides finish() (PreferencesActivity saves its choices there).
 */
@Implements(Activity.class)
public class BackKey extends ShadowActivity {
    @Implementation
    protected void onBackPressed() {
        realActivity.finish();
    }
}
