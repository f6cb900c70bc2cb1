/*
 * Checks the watch list and the main screen's badge that counts it. Posts are added from the home
 * page's top-ranking gallery, and adding one's own post or a duplicate is refused. The list
 * screen's search, call, open and remove actions are run down to an empty list. addFromTopRanking
 * finds a post by title in the gallery, so each add needs that post to be in the gallery.
 */
package com.elriren.app.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.activity.PublicBrowsePostActivity;
import com.elriren.app.activity.WatchListActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

import java.util.Arrays;

public class WatchListTest extends ScreenTest {

    /** Taps the watch-list button of a post in the home page's top-ranking gallery. */
    private void addFromTopRanking(String title) {
        // The scroll view's first child holds the gallery rows, and in() fails the test if the
        // titled row or its button is missing.
        View gallery = ((ViewGroup) view(R.id.scroll_view_top_gallery)).getChildAt(0);
        tap(in(row(gallery, title), R.id.item_action_watch_list));
    }

    @Test
    public void addsAPostAndTheBadgeCountsIt() {
        login("kopi@example.com", "kopi1234");
        assertEquals("", badge(R.id.text_watch_list_item));

        addFromTopRanking("Road bike 54cm, lightly used");

        assertEquals(string(R.string.hint_watch_list_added), toast());
        assertEquals("1", badge(R.id.text_watch_list_item));
    }

    @Test
    public void refusesMyOwnPostAndOneAlreadyListed() {
        login("kopi@example.com", "kopi1234");
        // A post of the logged-in user's own is refused with the post error dialog, which must be
        // dismissed before the next tap.
        addFromTopRanking("Kopi O and kaya toast set");
        assertEquals(string(R.string.dialog_post_error_action), dialogMessage());
        dialogButton(R.string.button_caption_ok);

        addFromTopRanking("Road bike 54cm, lightly used");
        addFromTopRanking("Road bike 54cm, lightly used");
        assertEquals(string(R.string.dialog_post_error_action), dialogMessage());
        dialogButton(R.string.button_caption_ok);
        // The first add of the road bike counts and the second is refused, so the badge stays at
        // 1.
        assertEquals("1", badge(R.id.text_watch_list_item));
    }

    @Test
    public void browsesSearchesOpensCallsAndRemovesToTheLast() {
        login("bikehub@example.com", "bike1234");
        addFromTopRanking("Free facial for new members");
        addFromTopRanking("Full body massage, 60 minutes");
        assertEquals("2", badge(R.id.text_watch_list_item));

        Activity list = tapBadge(R.id.text_watch_list_item);
        assertTrue(list instanceof WatchListActivity);
        assertEquals(2, rows(view(R.id.list_watch_list)));

        menu(R.id.action_fast_search);
        search("massage");
        assertEquals(1, rows(view(R.id.list_watch_list)));
        assertNotNull(row(view(R.id.list_watch_list), "Full body massage, 60 minutes"));
        // An empty search brings back every row.
        search("");
        assertEquals(2, rows(view(R.id.list_watch_list)));

        // A post with no price shows its contact and a call button.
        View member = row(view(R.id.list_watch_list), "Free facial for new members");
        tap(in(member, R.id.bookmark_item_call_now));
        assertEquals("tel:+6567330003", lastOutside());

        Activity post = tap(member);
        assertTrue(post instanceof PublicBrowsePostActivity);
        // Opening a row passes the post's reference in BROWSE_POST_REFERENCE, here AD1007.
        assertEquals("AD1007", post.getIntent().getStringExtra("BROWSE_POST_REFERENCE"));
        Host.back();

        tap(in(row(view(R.id.list_watch_list), "Full body massage, 60 minutes"), R.id.bookmark_item_action_remove));
        dialogButton(R.string.button_caption_yes);
        assertEquals(string(R.string.hint_remove_bookmark_done), toast());
        assertEquals(1, rows(view(R.id.list_watch_list)));
        assertNull(row(view(R.id.list_watch_list), "Full body massage, 60 minutes"));
        post = tap(row(view(R.id.list_watch_list), "Free facial for new members"));
        // The reference list passed to the post screen follows the rows that are left, so after
        // the removal it holds AD1007 alone.
        assertEquals(Arrays.asList("AD1007"),
                Arrays.asList(post.getIntent().getStringArrayExtra("BROWSE_POST_REFERENCE_LIST")));
        Host.back();

        tap(in(row(view(R.id.list_watch_list), "Free facial for new members"), R.id.bookmark_item_action_remove));
        dialogButton(R.string.button_caption_yes);
        assertEquals(0, rows(view(R.id.list_watch_list)));
        TextView empty = view(R.id.items_empty_message);
        assertTrue(shown(empty));
        // With the last row removed, the list shows its empty message instead of a blank list.
        assertEquals(string(R.string.content_no_items_watch_list), empty.getText().toString());

        Host.back();
        assertEquals("", badge(R.id.text_watch_list_item));
        // Back from the emptied list leaves it, and the badge is hidden again.
        assertFalse(Host.top() instanceof WatchListActivity);
    }
}
