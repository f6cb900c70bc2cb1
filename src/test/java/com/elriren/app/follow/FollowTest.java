/*
 * Checks following and unfollowing businesses as a logged-in user, from a business's board opened
 * by link and by scanning a business's QR code. It also covers codes that name no followable
 * business, and a scan while the server is down. The main screen's followed badge counts the
 * follows and reads "" when nothing is followed. The followed list's strip holds one child per
 * followed business.
 */
package com.elriren.app.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elriren.app.R;
import com.elriren.app.activity.FollowedListActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.UserBoardActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

public class FollowTest extends ScreenTest {

    private Activity board(String country, String webName) {
        // The board is reached as a link opened while the app runs, built from the test server's
        // port, a country code and the business's web name, for example /SG/glowspa.
        Activity board = openLink("http://localhost:" + server.port() + "/" + country + "/" + webName);
        // A failure here names the activity that opened instead.
        assertTrue("not a user board: " + board, board instanceof UserBoardActivity);
        return board;
    }

    /** The businesses in the followed list's strip. */
    private View strip() {
        // The strip is the first child of the selection view, so rows(strip()) counts businesses
        // rather than the selection's own children.
        return ((ViewGroup) view(R.id.followed_selection)).getChildAt(0);
    }

    @Test
    public void followsAndUnfollowsFromTheUserBoard() {
        login("kopi@example.com", "kopi1234");
        assertEquals("", badge(R.id.text_followed_list_item));
        board("SG", "glowspa");
        assertTrue(shown(view(R.id.user_board_action_follow)));

        tap(R.id.user_board_action_follow);
        assertEquals(string(R.string.hint_update_follow_done, "Glow Spa"), toast());
        // Following swaps the two buttons: follow hides and unfollow shows, and back on the main
        // screen the badge reads "1".
        assertFalse(shown(view(R.id.user_board_action_follow)));
        assertTrue(shown(view(R.id.user_board_action_unfollow)));
        Host.back();
        assertEquals("1", badge(R.id.text_followed_list_item));

        board("SG", "glowspa");
        assertTrue(shown(view(R.id.user_board_action_unfollow)));
        assertEquals(string(R.string.caption_followed_count, 1), text(R.id.user_board_follow_count));
        tap(R.id.user_board_action_unfollow);
        assertEquals(string(R.string.hint_update_unfollow_done, "Glow Spa"), toast());
        assertTrue(shown(view(R.id.user_board_action_follow)));
        Host.back();
        assertEquals("", badge(R.id.text_followed_list_item));
    }

    @Test
    public void listsFollowedBusinessesWithTheirRecommendedItems() {
        login("kopi@example.com", "kopi1234");
        board("SG", "glowspa");
        tap(R.id.user_board_action_follow);
        Host.back();

        Activity list = tapBadge(R.id.text_followed_list_item);
        assertTrue(list instanceof FollowedListActivity);
        assertEquals(1, rows(strip()));
        assertEquals("Glow Spa", text(R.id.followed_selection_title));
        assertEquals(string(R.string.caption_followed_count, 1), text(R.id.followed_selection_count));
        View item = row(view(R.id.followed_view_results), "Full body massage, 60 minutes");
        assertNotNull(item);
        // The grid's adapter holds two recommended items, of which the massage is one.
        assertEquals(2, ((android.widget.GridView) view(R.id.followed_view_results)).getAdapter().getCount());

        tap(in(item, R.id.recommended_action_call));
        assertEquals("tel:+6567330003", lastOutside());
    }

    @Test
    public void followsABusinessByScanningItsQr() {
        login("kopi@example.com", "kopi1234");
        tapBadge(R.id.text_followed_list_item);
        assertFalse(shown(view(R.id.followed_selection)));

        menu(R.id.action_scan_follow);
        // scan types the code into the scanner's field and taps its Scan button. A code naming a
        // business follows it and lands back on the followed list.
        Activity back = scan("QR-BIKE-1002");

        assertTrue(back instanceof FollowedListActivity);
        assertEquals(string(R.string.hint_update_follow_done, "Bike Hub"), toast());
        assertEquals(1, rows(strip()));
        assertEquals("Bike Hub", text(R.id.followed_selection_title));
        assertNotNull(row(view(R.id.followed_view_results), "Road bike 54cm, lightly used"));

        // Back from the list reaches the main screen, whose badge now counts the business followed
        // by scanning.
        assertTrue(Host.back() instanceof MainActivity);
        assertEquals("1", badge(R.id.text_followed_list_item));
    }

    @Test
    public void aQrNoBusinessOwnsFollowsNobodyAndCanBeScannedAgain() {
        login("kopi@example.com", "kopi1234");
        tapBadge(R.id.text_followed_list_item);
        menu(R.id.action_scan_follow);

        scan("QR-NOBODY-0000");
        assertEquals(string(R.string.dialog_invalid_qr), dialogMessage());
        // Answering No to the invalid-code dialog returns to the list with nothing followed.
        assertTrue(dialogButton(R.string.button_caption_no) instanceof FollowedListActivity);
        assertFalse(shown(view(R.id.followed_selection)));

        menu(R.id.action_scan_follow);
        scan("QR-KOPI-1001");   // my own QR names no business I can follow
        assertEquals(string(R.string.dialog_invalid_qr), dialogMessage());
        // scan asserts that the scanner is on top, so answering Yes must leave the scanner open
        // for the next code without reopening it from the menu.
        dialogButton(R.string.button_caption_yes);
        scan("QR-GLOW-1003");
        assertEquals(1, rows(strip()));
        assertEquals("Glow Spa", text(R.id.followed_selection_title));
    }

    @Test
    public void aScanThatCannotReachTheServerSaysSoAndReturns() {
        login("kopi@example.com", "kopi1234");
        tapBadge(R.id.text_followed_list_item);
        menu(R.id.action_scan_follow);

        // The server is marked down only between these two calls, so it is back up before the
        // final check that nothing was followed.
        server.testOnlyDown(true);
        scan("QR-BIKE-1002");
        assertNotNull("no error dialog", dialog());
        assertTrue(dialogButton("OK") instanceof FollowedListActivity);
        server.testOnlyDown(false);
        assertFalse(shown(view(R.id.followed_selection)));
    }
}
