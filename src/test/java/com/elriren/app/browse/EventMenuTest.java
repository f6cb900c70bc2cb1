/*
 * Tests the sponsor slides, the "near me" event menu and the recommended-businesses board. Screens
 * are reached by tapping a slide on a slider or through a link in the app's scheme. Post titles in
 * the results grid are compared in order. deviceAt places the device before the home screen loads,
 * so near-me results depend on distance from it. waitForSelected guards each read of the board,
 * because the selected business and its items come in later.
 */
package com.elriren.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.elriren.app.R;
import com.elriren.app.activity.CommonVideoViewActivity;
import com.elriren.app.activity.EventMenuView1Activity;
import com.elriren.app.activity.EventMenuView2Activity;
import com.elriren.app.activity.HotItemsActivity;
import com.elriren.app.activity.PictureViewActivity;
import com.elriren.app.activity.SponsorActivity;
import com.elriren.app.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Sponsors, event menu type 1, recommended businesses (event menu type 2). */
public class EventMenuTest extends BrowseJobTest {

    /** The recommended-businesses screen once the business is selected and its items are in. */
    private void waitForSelected(String title) {
        // Waits until the title is shown, reads the expected business and the grid has an adapter.
        // The title alone is not enough, because the items may still be on their way.
        Host.waitFor(title + " selected", () -> view(R.id.event_selection_title).isShown()
                && text(R.id.event_selection_title).equals(title) && ((GridView) view(R.id.event_view_results)).getAdapter() != null);
    }

    @Test
    public void sponsorsOpenTheirBusinessAmongTheRecommended() {
        guestHome();
        // Slide 1 of the home sponsor slider opens the board with Glow Spa selected.
        Activity board = tapSlide(view(R.id.slider_sponsor), 1);
        assertTrue(board instanceof EventMenuView2Activity);
        waitForSelected("Glow Spa");
        assertEquals(Arrays.asList("Full body massage, 60 minutes", "Free facial for new members"), titles(view(R.id.event_view_results)));

        // The search's sponsor button; Kopi House is the first of the recommended businesses.
        Host.back();
        // As in the search tests, the search menu opens hot items first. Back leaves the search
        // screen, where the sponsor button is.
        menu(R.id.action_search);
        Host.back();
        assertTrue(tap(R.id.action_search_sponsor) instanceof SponsorActivity);
        // On the sponsors screen, slide 0 opens the board with Kopi House selected.
        board = tapSlide(view(R.id.slider_sponsors), 0);
        assertTrue(board instanceof EventMenuView2Activity);
        waitForSelected("Kopi House");
        assertEquals(Arrays.asList("Wanted: part-time barista", "Kopi O and kaya toast set", "Members get 10% off every Tuesday"),
                titles(view(R.id.event_view_results)));
    }

    @Test
    public void nearMeMenuSearchesAroundTheDevice() {
        // This location is close to most posts, so near me lists five of them.
        deviceAt(3.13, 101.63);
        guestHome();
        // Slides: recommended, hot deals, privileges, near me.
        Activity hot = tapSlide(view(R.id.slider_event_menu), 3);
        assertTrue(hot instanceof HotItemsActivity);
        assertTrue(texts(view(R.id.view_top_ranking)).containsAll(Arrays.asList("Road bike 54cm, lightly used", "Kopi O and kaya toast set")));
        // The massage post is expected outside the radius, so it is missing from the near-me hot
        // items even though other posts are listed.
        assertTrue(!texts(view(R.id.view_top_ranking)).contains("Full body massage, 60 minutes"));
        Activity menu = Host.back();
        assertTrue(menu instanceof EventMenuView1Activity);
        assertEquals("Near me", text(R.id.title_text));
        assertEquals(Arrays.asList("Road bike 54cm, lightly used", "City bike for rent", "Wanted: part-time barista",
                "Kopi O and kaya toast set", "Members get 10% off every Tuesday"), titles(view(R.id.event_view_results)));

        menu(R.id.action_fast_search);
        search("bike");
        assertEquals(Arrays.asList("Road bike 54cm, lightly used", "City bike for rent"), titles(view(R.id.event_view_results)));
        menu(R.id.action_event_view_as_line);
        // Line view means the grid has a single column.
        assertEquals(1, ((GridView) view(R.id.event_view_results)).getNumColumns());
        search("submarine");
        // A search with no match shows the empty label instead of items.
        assertTrue(shows(string(R.string.label_search_empty)));
        assertTrue(menu(R.id.action_event_view_hot_item) instanceof HotItemsActivity);
    }

    @Test
    public void nearMeFindsNothingFarFromThePosts() {
        // These coordinates are far from every post, so nothing lies within the radius.
        deviceAt(-3.13, -101.63);
        guestHome();
        // Nothing within the radius: the hot-items screen closes itself and the menu shows no posts.
        assertTrue(tapSlide(view(R.id.slider_event_menu), 3) instanceof EventMenuView1Activity);
        assertEquals(Arrays.asList(), titles(view(R.id.event_view_results)));
    }

    @Test
    public void aLinkToABusinessNotRecommendedLeavesNoProgress() {
        guestHome();
        // followId 9999 is not one of the recommended businesses, yet the board still opens.
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("jbeelivesapp://recommendedlist?followId=9999")), -1);
        assertTrue(Host.follow() instanceof EventMenuView2Activity);
        Host.settle();
        // After settling, none of the dialogs ever shown may still be showing, so no progress
        // indicator is left open.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void recommendedBusinessesFollowImagesAndVideo() {
        login("bikehub@example.com", "bike1234");
        // On this screen, slide 0 of the event menu slider is the recommended-businesses menu.
        Activity board = tapSlide(view(R.id.slider_event_menu), 0);
        assertTrue(board instanceof EventMenuView2Activity);
        // With no business asked for, the first is selected.
        waitForSelected("Kopi House");
        assertTrue(shows("Coffee, kaya toast and nasi lemak since 1998."));
        // The count text is always "N followers", with no singular form: "0 followers", "1
        // followers".
        assertEquals("0 followers", text(R.id.event_selection_count));

        tap(R.id.event_selection_follow);
        assertEquals(string(R.string.hint_update_follow_done, "Kopi House"), toast());
        // Following raises the count by one and swaps the follow button for unfollow.
        assertEquals("1 followers", text(R.id.event_selection_count));
        assertEquals(View.VISIBLE, view(R.id.event_selection_unfollow).getVisibility());
        assertEquals(View.GONE, view(R.id.event_selection_follow).getVisibility());

        assertTrue(tap(R.id.event_selection_images) instanceof PictureViewActivity);
        Host.back();
        assertTrue(tap(R.id.event_selection_video) instanceof CommonVideoViewActivity);
        Host.back();

        // Unfollowing brings the count back to 0 and shows follow again.
        tap(R.id.event_selection_unfollow);
        assertEquals("0 followers", text(R.id.event_selection_count));
        assertEquals(View.VISIBLE, view(R.id.event_selection_follow).getVisibility());
    }
}
