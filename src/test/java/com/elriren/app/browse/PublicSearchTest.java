/*
 * Tests the public search, reached from the guest's home through the search menu: hot items open
 * first and back reveals the search. ALL is the unfiltered result list in the order the search
 * returns it. Each test compares titles with it or with a subset. The tests cover a radius around
 * the device, text and voice queries, category, programme and price filters, sorting, list view, a
 * price that is no number, a screen recreated mid-search and paging past the last row.
 */
package com.elriren.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.activity.HotItemsActivity;
import com.elriren.app.activity.PublicSearchActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Public search near a location. */
public class PublicSearchTest extends BrowseJobTest {

    /**
     * Seven titles in the order an unfiltered search lists them. Any filter that changes nothing
     * must give exactly this list.
     */
    private static final List<String> ALL = Arrays.asList("Wanted: part-time barista", "Road bike 54cm, lightly used",
            "Kopi O and kaya toast set", "City bike for rent", "Full body massage, 60 minutes",
            "Members get 10% off every Tuesday", "Free facial for new members");

    /** From the guest's home, the search (its hot items first, closed with back). */
    private PublicSearchActivity search() {
        guestHome();
        // The search menu opens hot items on top of the search; back closes them and returns the
        // search screen.
        assertTrue(menu(R.id.action_search) instanceof HotItemsActivity);
        Activity search = Host.back();
        assertTrue(search instanceof PublicSearchActivity);
        return (PublicSearchActivity) search;
    }

    @Test
    public void searchesWithinARadiusOfTheDeviceNearestFirst() {
        // Distances, the radius filter and the Nearest sort are measured from this location.
        deviceAt(3.13, 101.63);
        search();
        assertEquals(ALL, titles(view(R.id.search_results)));

        menu(R.id.action_search_filter);
        ((SeekBar) view(R.id.seekbar_search_filter_distance)).setProgress(10);
        assertEquals("Within 5.0 km of my location", text(R.id.text_search_filter_distance));
        select(R.id.spinner_search_filter_sort, "Nearest");
        tap(R.id.action_search_filter_accept);
        assertEquals(Arrays.asList("Road bike 54cm, lightly used", "City bike for rent"), titles(view(R.id.search_results)));
        // Distances are listed with two decimals and "KM", for example 1.74 KM for the nearest
        // bike.
        assertTrue(texts(view(R.id.search_results)).contains("1.74 KM"));

        ((SeekBar) view(R.id.seekbar_search_filter_distance)).setProgress(30);
        // The filter is applied again with the wider radius; the two Glow Spa posts still fall
        // outside it.
        tap(R.id.action_search_filter_accept);
        assertEquals(Arrays.asList("Road bike 54cm, lightly used", "City bike for rent", "Wanted: part-time barista",
                "Kopi O and kaya toast set", "Members get 10% off every Tuesday"), titles(view(R.id.search_results)));
    }

    @Test
    public void searchesByTextAndVoiceAndFindsNothing() {
        PublicSearchActivity search = search();
        search("bike");
        assertEquals(Arrays.asList("Road bike 54cm, lightly used", "City bike for rent"), titles(view(R.id.search_results)));

        // The microphone at the field's end asks the host's voice recogniser; its answer is searched.
        TextView field = view(R.id.search_text);
        // Two pixels from the right edge lands on the field's end icon, the microphone.
        touchUp(field, field.getWidth() - 2);
        Intent voice = sentOutside();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("massage"));
        // The recogniser's reply reaches the activity as a result, with "massage" as its single
        // heard phrase.
        shadowOf(search).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        Host.follow();
        // The heard phrase fills the field and is searched.
        assertEquals("massage", field.getText().toString());
        assertEquals(Arrays.asList("Full body massage, 60 minutes"), titles(view(R.id.search_results)));

        search("submarine");
        assertEquals(0, titles(view(R.id.search_results)).size());
        assertTrue(shows(string(R.string.label_search_empty)));
    }

    @Test
    public void filtersByCategoryProgrammePriceAndSortsAsAList() {
        search();
        menu(R.id.action_search_filter);
        // Category and programme together narrow the list to the one road bike.
        select(R.id.spinner_search_filter_category, "Sports and outdoors");
        select(R.id.spinner_search_filter_programe, "For sale");
        tap(R.id.action_search_filter_accept);
        assertEquals(Arrays.asList("Road bike 54cm, lightly used"), titles(view(R.id.search_results)));

        // The price range is on the price a buyer pays: the offer price when there is one.
        tap(R.id.action_search_filter_reset);
        // After reset, only a price range of 20 to 100 and the Lowest price sort apply, giving the
        // city bike and then the massage.
        type(R.id.search_filter_price_min, "20");
        type(R.id.search_filter_price_max, "100");
        select(R.id.spinner_search_filter_sort, "Lowest price");
        tap(R.id.action_search_filter_accept);
        assertEquals(Arrays.asList("City bike for rent", "Full body massage, 60 minutes"), titles(view(R.id.search_results)));

        // List view turns the grid into one column and shows the button that switches back to a
        // grid.
        tap(R.id.action_search_view_as_list);
        assertEquals(1, ((GridView) view(R.id.search_results)).getNumColumns());
        assertEquals(View.VISIBLE, view(R.id.action_search_view_as_grid).getVisibility());
    }

    /** A price that is no number (a lone point) is not applied; the search stays as it was. */
    @Test
    public void aPriceThatIsNoNumberIsNotApplied() {
        search();
        menu(R.id.action_search_filter);
        // A lone point is no number, so accepting leaves the list equal to ALL.
        type(R.id.search_filter_price_max, ".");
        tap(R.id.action_search_filter_accept);
        assertEquals(ALL, titles(view(R.id.search_results)));
    }

    /** The screen turns while a search is on its way: the turned screen lists its own search's results once. */
    @Test
    public void theScreenTurnsWhileASearchIsOnItsWay() {
        search();
        type(R.id.search_text, "bike");
        ((TextView) view(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The screen is recreated right after the "bike" search is sent, before its reply arrives.
        Host.top().recreate();
        // The recreated search screen opens its hot items again.
        assertTrue(Host.follow() instanceof HotItemsActivity);
        Host.back();
        // Back shows ALL exactly once: the bike results of the earlier request are not listed, and
        // nothing is doubled.
        assertEquals(ALL, titles(view(R.id.search_results)));
    }

    @Test
    public void aPagePastTheLastAddsNothing() {
        search();
        GridView results = view(R.id.search_results);
        assertEquals(ALL, titles(results));
        // Scrolling to the end asks for the next page; the server has no more rows (code 2).
        results.setSelection(ALL.size() - 1);
        Host.follow();
        assertEquals(ALL, titles(results));
        // The empty reply must not show the empty label, hide the results or leave the progress
        // indicator up.
        assertFalse(shows(string(R.string.label_search_empty)));
        assertEquals(View.GONE, view(R.id.search_results_progress).getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
    }
}
