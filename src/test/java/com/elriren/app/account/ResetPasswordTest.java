/*
 * Drives the password-reset screen, which is reached from the splash through the login screen. A
 * well-formed, known email moves the view flipper to its second child. A malformed email puts an
 * error on the field. An unknown email leaves the flipper on its first child.
 */
package com.elriren.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.ViewFlipper;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.ResetPasswordActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

public class ResetPasswordTest extends JobTest {

    @Test
    public void resetsThePassword() {
        openReset();
        type(R.id.edit_reset_password_email, "bikehub@example.com");
        tap(R.id.action_reset_password);
        // Index 1 is the flipper's second page, shown after the reset request succeeds.
        assertEquals(1, ((ViewFlipper) view(R.id.view_flipper_reset_password)).getDisplayedChild());
    }

    @Test
    public void staysOnTheFormForABadOrUnknownEmail() {
        openReset();
        type(R.id.edit_reset_password_email, "bikehub.example.com");
        // The keyboard's send action is used instead of the button, so submitting from the field
        // is covered too.
        ime(R.id.edit_reset_password_email, EditorInfo.IME_ACTION_SEND);
        assertEquals(string(R.string.error_invalid_email), error(R.id.edit_reset_password_email));

        type(R.id.edit_reset_password_email, "nobody@example.com");
        ime(R.id.edit_reset_password_email, EditorInfo.IME_ACTION_SEND);
        assertEquals(0, ((ViewFlipper) view(R.id.view_flipper_reset_password)).getDisplayedChild());
    }

    /**
     * Asserts that the reset screen is on top, so a failure further on points at the form and not
     * at the navigation.
     */
    private void openReset() {
        start();
        tap(R.id.action_splash_login);
        tap(R.id.text_login_reset_password);
        assertTrue(Host.top() instanceof ResetPasswordActivity);
    }
}
