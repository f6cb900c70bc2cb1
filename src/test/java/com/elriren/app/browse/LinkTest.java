package com.elriren.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.elriren.app.R;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.PublicBrowsePostActivity;
import com.elriren.app.activity.UserBoardActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

import java.util.Arrays;

/** A post from a shared link, a user board from a link; links in the app's own scheme. */
public class LinkTest extends BrowseJobTest {

    @Test
    public void aSharedPostLinkOpensThePost() {
        Activity post = openLink(site("/AD/AD1003"));
        assertTrue(post instanceof PublicBrowsePostActivity);
        assertEquals("Road bike 54cm, lightly used", text(R.id.browse_post_title));
        assertTrue(Host.back() instanceof MainActivity);

        // A post that is gone: the app says so and closes the post screen.
        openLink(site("/AD/AD9999"));
        assertTrue(dialogSays(R.string.dialog_info_post_removed));
        assertTrue(dialogButton(R.string.button_caption_ok) instanceof MainActivity);
    }

    @Test
    public void aHomePageLinkOpensTheUserBoard() {
        Activity board = openLink(site("/MY/kopihouse"));
        assertTrue(board instanceof UserBoardActivity);
        assertEquals("Kopi House", text(R.id.user_board_title));
        assertEquals("Verified business", text(R.id.user_board_verify_status));
        assertEquals(Arrays.asList("Wanted: part-time barista", "Kopi O and kaya toast set", "Members get 10% off every Tuesday"),
                titles((GridView) view(R.id.user_board_view_results)));
        tap(R.id.user_board_action_call);
        assertEquals("tel:+60321410001", sentOutside().getData().toString());

        // No such name in that country: the app stays on its main screen.
        assertTrue(openLink(site("/SG/kopihouse")) instanceof MainActivity);
        assertNull(dialog());
    }

    @Test
    public void anAppLinkThatStartsTheAppIsRouted() {
        login("kopi@example.com", "kopi1234");
        openLink("jbeelivesapp://invite");
        Intent chooser = sentOutside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.content_message_invite, site("/MY/kopihouse")), send.getStringExtra(Intent.EXTRA_TEXT));

        // A link to the Me tab starts the app on it.
        assertTrue(openLink("jbeelivesapp://main?tab=me") instanceof MainActivity);
        assertEquals(2, MainActivity.getSelectedTab());
        assertEquals("Kopi House", text(R.id.me_nick));
    }
}
