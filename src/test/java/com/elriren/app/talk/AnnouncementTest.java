/*
 * Walks Kopi's announcements end to end through the shared TalkTest steps: the Me tab count, the
 * list, its fast search, opening one in the web screen and removing one. The count is read again
 * after going back, so the removal must have reached the server and not only the list.
 */
package com.elriren.app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.elriren.app.R;
import com.elriren.app.activity.BrowseAnnouncementActivity;
import com.elriren.app.activity.CommonBrowseWebActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

/** Announcements browsed, searched, opened and removed (BrowseAnnouncementActivity G64, P22). */
public class AnnouncementTest extends TalkTest {
    /**
     * Texts the test server returns for Kopi's announcements; NotifyTest compares notification
     * texts with WELCOME and BOOST, so they must match exactly.
     */
    static final String WELCOME = "Welcome! Post up to 6 photos with each item.";
    static final String BOOST = "Boost a post to show it on the home page.";
    static final String ENDED = "Year-end sale has ended.";

    @Test
    public void browsesSearchesOpensAndRemovesAnnouncements() {
        login(KOPI, KOPI_PASSWORD);
        meTab();
        // count keeps only the digits of the label, so "3" matches whatever words surround the
        // number.
        assertEquals("3", count(R.id.me_view_announcement_count));
        assertTrue(tap(R.id.me_view_announcement) instanceof BrowseAnnouncementActivity);
        assertEquals(3, rows(R.id.list_announcement));
        assertShown(WELCOME);

        menu(R.id.action_fast_search);
        // The lowercase query must match the capitalised BOOST text for one row to remain, so the
        // filter ignores case.
        search("boost");
        assertEquals(1, rows(R.id.list_announcement));
        assertShown(BOOST);
        search("tennis");
        assertEquals(0, rows(R.id.list_announcement));
        // With no match, the list is replaced by the empty-list text rather than left blank.
        assertShown(string(R.string.content_no_items_announcement));
        search("");
        assertEquals(3, rows(R.id.list_announcement));

        Activity web = tapText(BOOST);
        assertTrue(web instanceof CommonBrowseWebActivity);
        assertShown(BOOST);
        WebView page = first(web.getWindow().getDecorView(), WebView.class);
        // Only the end of the loaded URL is checked, so the test server's host and port do not
        // matter.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/web/help"));
        Host.back();

        // isShown is false when the remove button is gone or invisible, which is how a system
        // announcement is protected.
        assertFalse("a system announcement stays", row(WELCOME).findViewById(R.id.item_action_remove).isShown());
        tapInRow(ENDED, R.id.item_action_remove);
        // Nothing is removed until the confirmation dialog is answered yes.
        dialogButton(R.string.button_caption_yes);
        assertEquals(string(R.string.hint_remove_announcement_done), toast());
        assertEquals(2, rows(R.id.list_announcement));
        Host.back();
        assertEquals("removed on the server too", "2", count(R.id.me_view_announcement_count));
    }
}
