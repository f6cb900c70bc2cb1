/*
 * Logs a seller in and drives their my-posts list and post screen: filtering, sorting and text
 * search, one post's detail, marking sold and available, removal and reactivation. Each action is
 * checked on the screen and, through the test server's JSON record of the post, on the server.
 * titles() reads the list in its shown order, which every order assertion depends on.
 */
package com.elriren.app.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;

import com.elriren.app.R;
import com.elriren.app.activity.PrivateBrowsePostActivity;
import com.elriren.app.activity.PrivateSearchActivity;
import com.elriren.app.host.Host;
import com.elriren.app.logic.PrivateSearchOperation;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Arrays;

/** C25-C29: my posts (bikehub's AD1003 for sale, AD1004 for rent, AD1005 expired). */
public class MyPostsTest extends PostingTest {
    /**
     * The list's default order is SALE, RENT, EXPIRED. The order assertions and the child index 2
     * in the reactivation test rely on it.
     */
    private static final String SALE = "Road bike 54cm, lightly used", RENT = "City bike for rent", EXPIRED = "Folding bike, 20 inch";

    @Test
    public void searchesMyPosts() {
        PrivateSearchActivity mine = myPosts("bikehub@example.com", "bike1234");
        assertEquals(Arrays.asList(SALE, RENT, EXPIRED), titles(mine));

        menu(R.id.action_search_filter);
        // Ascending post date turns the default order around.
        choose(R.id.spinner_search_filter_sort, PrivateSearchOperation.SortType.POST_DATE_ASC);
        tap(R.id.action_search_filter_accept);
        assertEquals(Arrays.asList(EXPIRED, RENT, SALE), titles(mine));

        menu(R.id.action_search_filter_apply);
        // The status item of value 1 leaves only the expired post.
        choose(R.id.spinner_search_filter_status, 1);
        tap(R.id.action_search_filter_accept);
        assertEquals(Arrays.asList(EXPIRED), titles(mine));

        menu(R.id.action_search_filter_apply);
        // Reset before accepting drops both sort and status, so the text search alone decides:
        // "city" matches only the rent post.
        tap(R.id.action_search_filter_reset);
        tap(R.id.action_search_filter_accept);
        search("city");
        assertEquals(Arrays.asList(RENT), titles(mine));

        tap(R.id.action_search_view_as_list);
        // The list mode shows one column; the later empty search runs in that mode.
        assertEquals(1, ((GridView) view(R.id.search_results)).getNumColumns());
        search("scooter");
        assertTrue(titles(mine).isEmpty());
        // The app's first empty answer shows its "no posts" message, later ones "no results".
        assertEquals(View.VISIBLE, view(R.id.items_empty_message).getVisibility());
    }

    @Test
    public void viewsMyPost() {
        PrivateSearchActivity mine = myPosts("bikehub@example.com", "bike1234");
        Activity post = open(mine, SALE);
        assertTrue("" + post, post instanceof PrivateBrowsePostActivity);
        assertEquals(SALE, text(R.id.browse_post_title));
        assertTrue(text(R.id.browse_post_other), text(R.id.browse_post_other).contains(string(R.string.item_condition_2)));
        assertTrue(text(R.id.browse_post_expried_desc), text(R.id.browse_post_expried_desc).startsWith("29 days left"));
        assertEquals(View.VISIBLE, view(R.id.layout_boosted_4).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_unboost_2).getVisibility());
    }

    @Test
    public void marksPostSoldAndAvailableAgain() {
        PrivateSearchActivity mine = myPosts("bikehub@example.com", "bike1234");
        open(mine, SALE);
        // The same menu item toggles. On an available post it asks to mark it sold (IsAvail 0 on
        // the server), then asks to make it available again (IsAvail 1).
        menu(R.id.action_private_post_mark);
        assertEquals(string(R.string.dialog_post_mark_sale_done), dialogMessage());
        dialogButton(R.string.button_caption_yes);
        assertEquals(0, post("AD1003").get("IsAvail").getAsInt());

        menu(R.id.action_private_post_mark);
        assertEquals(string(R.string.dialog_post_mark_available_done), dialogMessage());
        dialogButton(R.string.button_caption_yes);
        assertEquals(1, post("AD1003").get("IsAvail").getAsInt());
    }

    @Test
    public void markOnAPrivilegePostDoesNotCrash() {
        PrivateSearchActivity mine = myPosts("kopi@example.com", "kopi1234");
        open(mine, "Members get 10% off every Tuesday");
        menu(R.id.action_private_post_mark);
        // No dialog is answered here. The test only needs the menu tap not to fail and the server
        // record of AD1002 to keep IsAvail 1.
        assertEquals(1, post("AD1002").get("IsAvail").getAsInt());
    }

    @Test
    public void removesMyPost() {
        PrivateSearchActivity mine = myPosts("bikehub@example.com", "bike1234");
        open(mine, RENT);
        menu(R.id.action_private_post_remove);
        assertEquals(string(R.string.dialog_post_remove), dialogMessage());
        assertTrue(dialogButton(R.string.button_caption_yes) instanceof PrivateSearchActivity);
        assertEquals(Arrays.asList(SALE, EXPIRED), titles(mine));
        // The browse screen opened from the list gets the references of the posts still listed, so
        // AD1004 is gone from it too.
        assertEquals(Arrays.asList("AD1003", "AD1005"),
                Arrays.asList(open(mine, SALE).getIntent().getStringArrayExtra("BROWSE_POST_REFERENCE_LIST")));
        Host.back();

        // A fresh search from the text field reloads the list, which still lacks the removed post.
        ime(R.id.search_text, EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList(SALE, EXPIRED), titles(mine));
    }

    @Test
    public void reactivatesExpiredPost() {
        PrivateSearchActivity mine = myPosts("bikehub@example.com", "bike1234");
        open(mine, EXPIRED);
        assertTrue(text(R.id.browse_post_expried_desc), text(R.id.browse_post_expried_desc).startsWith("Expired on"));
        assertFalse(view(R.id.browse_post_boost).isEnabled());
        menu(R.id.action_private_post_activate);
        assertEquals(string(R.string.dialog_post_reactivate), dialogMessage());
        dialogButton(R.string.button_caption_yes);
        assertEquals(View.GONE, view(R.id.browse_image_expired).getVisibility());
        // After reactivation the options menu swaps its items: mark shows and activate hides. The
        // server gives the post 30 in PostToGo.
        Menu menu = shadowOf(Host.top()).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_private_post_mark).isVisible());
        assertFalse(menu.findItem(R.id.action_private_post_activate).isVisible());
        assertEquals(30, post("AD1005").get("PostToGo").getAsInt());

        Host.back();
        GridView grid = view(R.id.search_results);
        // Child 2 is the expired post in the default order, and its row drops the expired badge
        // too.
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.item_image_expired).getVisibility());
    }

    /**
     * Parses the test server's JSON text of a post, found by its reference.
     */
    private JsonObject post(String reference) {
        return JsonParser.parseString(server.findPost(reference)).getAsJsonObject();
    }
}
