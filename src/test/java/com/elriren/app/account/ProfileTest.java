/*
 * Tests the profile edit screen that is opened from the Me tab: changing the name and avatar,
 * changing the password behind a confirmation, and saving after the screen is recreated. Each test
 * waits for the avatar to show its loaded image before typing. It then submits with the accept
 * menu item and checks the views, the profile in AppController or the server's stored user. The
 * stored user is checked by matching JSON fragments against what findUserByEmail returns.
 */
package com.elriren.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.UserProfileActivity;
import com.elriren.app.host.Host;
import com.elriren.app.object.EditableImageView;
import com.elriren.app.util.AppController;

import org.junit.Test;

public class ProfileTest extends JobTest {

    @Test
    public void editsTheProfileAndAvatar() {
        login("kopi@example.com", "kopi1234");
        meTab();
        assertTrue(tap(R.id.me_edit_profile) instanceof UserProfileActivity);
        EditableImageView avatar = view(R.id.image_user_avatar);
        // Input starts only once the avatar holds its loaded image.
        Host.waitFor("the avatar", avatar::isContentImage);
        type(R.id.edit_user_nick, "Kopi House KL");
        Accounts.avatarFromGallery();
        menu(R.id.action_accept);
        Host.waitFor("the main screen", () -> Host.follow() instanceof MainActivity);
        assertEquals("Kopi House KL", text(R.id.me_nick));
        String link = AppController.getInstance().getProfile().getAvatarURL();
        assertTrue(link, link.startsWith("http://localhost:" + server.port() + "/images/"));
        // The server's record must hold the same link, so the uploaded image's URL was saved with
        // the profile.
        assertTrue(server.findUserByEmail("kopi@example.com").contains("\"AvatarUrl\":\"" + link + "\""));
    }

    @Test
    public void changesThePasswordAfterConfirming() {
        login("bikehub@example.com", "bike1234");
        meTab();
        tap(R.id.me_edit_profile);
        EditableImageView avatar = view(R.id.image_user_avatar);
        Host.waitFor("the avatar", avatar::isContentImage);
        type(R.id.edit_user_password, "bike5678");
        type(R.id.edit_user_password_retype, "bike5678");
        menu(R.id.action_accept);
        // A password change is not sent at once; a confirmation dialog comes first.
        assertEquals(string(R.string.dialog_procced_change_password), Accounts.dialogMessage());
        Accounts.dialogButton(R.string.button_caption_yes);
        assertTrue(Host.top() instanceof MainActivity);

        // Logging out and back in with the new password checks that the server took the change.
        Accounts.logOut();
        login("bikehub@example.com", "bike5678");
    }

    @Test
    public void savesTheProfileAfterTheScreenIsRecreated() {
        login("kopi@example.com", "kopi1234");
        meTab();
        tap(R.id.me_edit_profile);
        // The edit screen is recreated before any input, as on a configuration change. The
        // following steps act on the new instance.
        Host.top().recreate();
        Host.follow();
        EditableImageView avatar = view(R.id.image_user_avatar);
        Host.waitFor("the avatar", avatar::isContentImage);
        type(R.id.edit_user_nick, "Kopi House KL");
        menu(R.id.action_accept);
        Host.waitFor("the main screen", () -> Host.follow() instanceof MainActivity);
        // Here only the server's stored name is checked.
        assertTrue(server.findUserByEmail("kopi@example.com").contains("\"Name\":\"Kopi House KL\""));
    }
}
