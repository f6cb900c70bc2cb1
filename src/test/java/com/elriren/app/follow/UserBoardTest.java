/*
 * Checks a business's board as another logged-in user sees it, opened by link. The checks cover
 * its title, verified caption, follow count, description, call and directions intents, picture and
 * video viewers, and its posts with a search among them. A second test reads the owner's own QR
 * code back from the screen.
 */
package com.elriren.app.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.elriren.app.R;
import com.elriren.app.activity.CommonVideoViewActivity;
import com.elriren.app.activity.PictureViewActivity;
import com.elriren.app.activity.ShowQRCodeActivity;
import com.elriren.app.activity.UserBoardActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

public class UserBoardTest extends ScreenTest {

    @Test
    public void showsTheBoardOfALinkedBusiness() {
        login("bikehub@example.com", "bike1234");
        Activity board = openLink("http://localhost:" + server.port() + "/MY/kopihouse");
        assertTrue(board instanceof UserBoardActivity);

        assertEquals("Kopi House", text(R.id.user_board_title));
        assertEquals(string(R.string.caption_verified_business), text(R.id.user_board_verify_status));
        assertEquals(string(R.string.caption_followed_count, 0), text(R.id.user_board_follow_count));
        assertTrue(text(R.id.user_board_desc).startsWith("Coffee, kaya toast"));

        tap(R.id.user_board_action_call);
        assertEquals("tel:+60321410001", lastOutside());
        tap(R.id.user_board_action_location);
        assertTrue(lastOutside().endsWith("&daddr=3.1455,101.7083"));

        assertTrue(tap(R.id.user_board_action_images) instanceof PictureViewActivity);
        Host.back();
        assertTrue(tap(R.id.user_board_action_video) instanceof CommonVideoViewActivity);
        // The video screen gets the video's address in its intent extra BROWSE_VIDEO_URL.
        assertTrue(Host.top().getIntent().getStringExtra("BROWSE_VIDEO_URL").endsWith("/content/video/kopi.mp4"));
        Host.back();

        // Its live posts, and a search among them.
        GridView items = view(R.id.user_board_view_results);
        assertEquals(3, items.getAdapter().getCount());
        menu(R.id.action_fast_search);
        search("barista");
        items = view(R.id.user_board_view_results);
        assertEquals(1, items.getAdapter().getCount());
        // After searching "barista", both the adapter and the grid's child views hold one post out
        // of the three.
        assertEquals(1, rows(items));
    }

    @Test
    public void showsMyBusinessQrCode() {
        login("kopi@example.com", "kopi1234");
        meTab();

        Activity qr = tap(R.id.me_view_qr);
        assertTrue(qr instanceof ShowQRCodeActivity);
        // qrShown decodes the image with ZXing, and the code must be the same one FollowTest scans
        // as the owner's own.
        assertEquals("QR-KOPI-1001", qrShown(R.id.qr_code_image));
    }
}
