package com.elriren.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.LoginSingupActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.host.Host;
import com.elriren.app.util.AppController;

import org.junit.Test;

public class LoginTest extends JobTest {

    @Test
    public void logsInWithEmailAndPassword() {
        // login() goes splash, login form, Done on the password field, and asserts the main
        // screen; the server's seed maps this account to user 1001 with home URL kopihouse.
        login("kopi@example.com", "kopi1234");
        assertTrue(AppController.getInstance().getAccess().isValid());
        assertEquals("1001", AppController.getInstance().getAccess().getUserId());
        assertEquals("kopihouse", AppController.getInstance().getProfile().getHomeUrl());
        assertTrue(server.hasSession("1001"));
    }

    @Test
    public void wrongPasswordShowsTheErrorOnBothFields() {
        start();
        tap(R.id.action_splash_login);
        type(R.id.edit_login_email, "kopi@example.com");
        type(R.id.edit_login_password, "kopi9999");
        // A refused password keeps the login form on top, puts the same invalid-login text on both
        // fields and leaves access invalid.
        ime(R.id.edit_login_password, EditorInfo.IME_ACTION_DONE);
        String error = string(R.string.error_login_invalid);
        assertTrue(Host.top() instanceof LoginSingupActivity);
        assertEquals(error, error(R.id.edit_login_email));
        assertEquals(error, error(R.id.edit_login_password));
        assertFalse(AppController.getInstance().getAccess().isValid());
    }

    @Test
    public void checksTheFieldsBeforeSending() {
        start();
        tap(R.id.action_splash_login);
        // Done with both fields still empty: each field shows its own blank error.
        ime(R.id.edit_login_password, EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.error_email_blank), error(R.id.edit_login_email));
        assertEquals(string(R.string.error_password_blank), error(R.id.edit_login_password));

        // An address with no dot after the domain fails the email check while the password is
        // valid; no session for user 1001 on the server shows no login took place.
        type(R.id.edit_login_email, "kopi@example");
        type(R.id.edit_login_password, "kopi1234");
        ime(R.id.edit_login_password, EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.error_invalid_email), error(R.id.edit_login_email));
        assertTrue(Host.top() instanceof LoginSingupActivity);
        assertFalse(server.hasSession("1001"));
    }

    @Test
    public void logsInAfterTheScreenTurns() {
        start();
        tap(R.id.action_splash_login);
        // recreate() rebuilds the login screen as a configuration change does, and follow() lets
        // the new instance come up before its fields are typed into.
        Host.top().recreate();
        Host.follow();
        type(R.id.edit_login_email, "kopi@example.com");
        type(R.id.edit_login_password, "kopi1234");
        // This time the accept menu item, not the keyboard's Done, sends the form.
        assertTrue(menu(R.id.action_accept) instanceof MainActivity);
    }
}
