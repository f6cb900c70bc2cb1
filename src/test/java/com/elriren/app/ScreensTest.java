package com.elriren.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.elriren.app.activity.CommonBrowsePictureActivity;

import org.junit.Test;

/** Screens no job test passes through. */
public class ScreensTest extends JobTest {

    /** The sign-up form's "why register" link shows its explaining picture full screen. */
    @Test
    public void theSignUpFormShowsWhyToRegister() {
        start();
        tap(R.id.action_splash_signup);
        Activity picture = tap(R.id.text_user_why_register);
        assertTrue(picture instanceof CommonBrowsePictureActivity);
        ImageView image = view(R.id.common_browse_image);
        assertNotNull(image.getDrawable());
        assertTrue(shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.img_why_register);
    }
}
