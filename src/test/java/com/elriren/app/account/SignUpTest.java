/*
 * Covers sign-up from the splash and from the guest's main menu, the form's checks, an already
 * registered email and a failed avatar upload. The Accounts helpers choose the account type, fill
 * the form and submit it. The tests then read the access and profile in AppController and the
 * server's user records and sessions. The business test first registers a place with
 * GeocoderShadow, so that the typed address query resolves to a fixed address and latitude.
 */
package com.elriren.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elriren.app.GeocoderShadow;
import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.LoginSingupActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.host.Host;
import com.elriren.app.object.UserType;
import com.elriren.app.util.AppController;

import org.junit.Test;

public class SignUpTest extends JobTest {

    @Test
    public void signsUpABusinessWithAvatarAndAddress() {
        // The query "bukit bintang" is expected to resolve to this entry. Its full text and
        // latitude must come back in the profile.
        GeocoderShadow.addPlace("8 Jalan Bukit Bintang, Kuala Lumpur", 3.1466, 101.7108);
        start();
        tap(R.id.action_splash_signup);
        Accounts.chooseType(true);
        Accounts.avatarFromGallery();
        Accounts.fill(true, "shop@example.com", "shop1234", "Shop");
        Accounts.address("bukit bintang");
        assertTrue(Accounts.submit() instanceof MainActivity);
        // Both successful sign-ups expect the new account to get user id "2001"; the second checks
        // a server session under that id.
        assertEquals("2001", AppController.getInstance().getAccess().getUserId());
        assertEquals(UserType.BUSINESS, AppController.getInstance().getProfile().getType());
        assertEquals("8 Jalan Bukit Bintang, Kuala Lumpur", AppController.getInstance().getProfile().getAddress());
        // The latitude is a double, so it is compared within 1e-6.
        assertEquals(3.1466, AppController.getInstance().getProfile().getLat(), 1e-6);
        String avatar = AppController.getInstance().getProfile().getAvatarURL();
        assertTrue(avatar, avatar.startsWith("http://localhost:" + server.port() + "/images/"));
        assertTrue(server.findUserByEmail("shop@example.com").contains("\"AvatarUrl\":\"" + avatar + "\""));
    }

    @Test
    public void signsUpFromTheMainMenuAfterBrowsing() {
        start();
        tap(R.id.action_splash_browse);
        menu(R.id.action_main_singup);
        Accounts.chooseType(false);
        Accounts.fill(false, "siti@example.com", "siti1234", "Siti");
        assertTrue(Accounts.submit() instanceof MainActivity);
        assertEquals(UserType.BASIC, AppController.getInstance().getProfile().getType());
        // The server must hold a session for the new user, so the sign-up also logged it in.
        assertTrue(server.hasSession("2001"));
    }

    @Test
    public void checksTheFormAndRefusesARegisteredEmail() {
        start();
        tap(R.id.action_splash_signup);
        Accounts.chooseType(false);
        // Three faults at once: an email with no domain suffix, a retyped password one character
        // longer (kopi12345 against kopi1234), and a contact number that is a single space. All
        // three errors must show together.
        Accounts.fill(false, "kopi@example", "kopi1234", "Kopi");
        type(R.id.edit_user_password_retype, "kopi12345");
        type(R.id.edit_user_contact_no, " ");
        menu(R.id.action_accept);
        assertEquals(string(R.string.error_invalid_email), error(R.id.edit_user_email));
        assertEquals(string(R.string.error_password_retry_no_match), error(R.id.edit_user_password_retype));
        assertEquals(string(R.string.error_contact_blank), error(R.id.edit_user_contact_no));
        // No dialog means the form was refused on the device, before any request.
        assertNull(Accounts.dialog());

        type(R.id.edit_user_email, "kopi@example.com");
        type(R.id.edit_user_password_retype, "kopi1234");
        type(R.id.edit_user_contact_no, "0123456789");
        menu(R.id.action_accept);
        // The corrected form reaches the server, which refuses the registered email. The error
        // lands on the email field, not in a dialog, and the sign-up screen stays on top.
        assertEquals(string(R.string.error_user_exists), error(R.id.edit_user_email));
        assertNull(Accounts.dialog());
        assertTrue(Host.top() instanceof LoginSingupActivity);
    }

    @Test
    public void anAvatarUploadErrorShowsADialogThatCloses() {
        start();
        tap(R.id.action_splash_signup);
        Accounts.chooseType(false);
        Accounts.avatarFromGallery();
        Accounts.fill(false, "lim@example.com", "lim12345", "Lim");
        // The server is taken down only after the form is filled, so the avatar upload is the step
        // that fails when accept is pressed.
        server.testOnlyDown(true);
        menu(R.id.action_accept);
        String error = string(R.string.dialog_error_upload_image);
        // The error dialog comes after the failed request, so the test waits for it instead of
        // asserting at once.
        Host.waitFor("the upload error", () -> error.equals(Accounts.dialogMessage()));
        Accounts.dialogButton(R.string.button_caption_ok);
        assertNull(Accounts.dialog());
        assertTrue(Host.top() instanceof LoginSingupActivity);
    }
}
