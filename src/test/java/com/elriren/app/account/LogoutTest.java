/*
 * Logs out from the Me tab's settings and checks that the session ends in the app and on the
 * server and that the login form then offers the last email; a request refused after the server's
 * sessions are reset leads through the invalid-session screen to the splash.
 */
package com.elriren.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.LogoutActivity;
import com.elriren.app.activity.SplashActivity;
import com.elriren.app.util.AppController;

import org.junit.Test;

public class LogoutTest extends JobTest {

    @Test
    public void logsOutAndOffersTheLastLoginNextTime() {
        login("kopi@example.com", "kopi1234");
        meTab();
        assertTrue(Accounts.logOut() instanceof SplashActivity);
        assertFalse(AppController.getInstance().getAccess().isValid());
        assertFalse(server.hasSession("1001"));

        // The email field comes back filled with the last login, and its suggestion list starts
        // with it.
        tap(R.id.action_splash_login);
        AutoCompleteTextView email = view(R.id.edit_login_email);
        assertEquals("kopi@example.com", email.getText().toString());
        assertEquals("kopi@example.com", email.getAdapter().getItem(0));
    }

    @Test
    public void logsOutWhenTheServerHasEndedTheSession() {
        login("bikehub@example.com", "bike1234");
        meTab();
        // reset() returns the server to its seed, so the session made by login is gone before the
        // verify request is sent.
        server.reset();
        assertTrue(tap(R.id.me_verify_request) instanceof LogoutActivity);
        assertEquals(string(R.string.dialog_invalid_session), Accounts.dialogMessage());
        assertTrue(Accounts.dialogButton(R.string.button_caption_ok) instanceof SplashActivity);
        assertFalse(AppController.getInstance().getAccess().isValid());
    }
}
