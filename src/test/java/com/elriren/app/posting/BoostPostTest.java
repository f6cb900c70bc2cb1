/*
 * Logs in as the seller and opens their rent post from my posts, then either boosts it or finds
 * boosting off. With the test server's subscription set, the boost goes through its confirm dialog
 * and shows on the post screen, on the server record and on the list row. Without it, both boost
 * actions stay disabled.
 */
package com.elriren.app.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.activity.PrivateSearchActivity;
import com.elriren.app.host.Host;
import com.google.gson.JsonParser;

import org.junit.Test;

/** C30: boosting bikehub's AD1004 (for rent, not boosted) from its screen. */
public class BoostPostTest extends PostingTest {
    private static final String RENT = "City bike for rent";

    @Test
    public void boostsPostWithSubscription() {
        server.testOnlySetSubscribed("1002");
        PrivateSearchActivity mine = myPosts("bikehub@example.com", "bike1234");
        open(mine, RENT);
        assertEquals(View.VISIBLE, view(R.id.layout_unboost_2).getVisibility());
        assertEquals("Top of search, 7 days\nFirst in search results.", text(R.id.text_comment_unboost_2));

        tapEnabled(R.id.layout_desc_boost_2);
        // Both taps must find their view enabled, so the boost option row is picked before the
        // boost action.
        tapEnabled(R.id.action_boost);
        assertEquals(string(R.string.dialog_boost_submit), dialogMessage());
        dialogButton(R.string.button_caption_yes);
        assertEquals(View.VISIBLE, view(R.id.layout_boosted_2).getVisibility());
        // Once boosted, the option's checkbox is cleared and the server stores TopRankValid 1 for
        // AD1004.
        assertFalse(((android.widget.CheckBox) view(R.id.check_box_boost_2)).isChecked());
        assertTrue(text(R.id.text_comment_boosted_2).startsWith("Boosted for 7 days, until "));
        assertEquals(1, JsonParser.parseString(server.findPost("AD1004")).getAsJsonObject().get("TopRankValid").getAsInt());

        Host.back();
        // The row is taken at the title's index without subtracting the first visible position,
        // which matches only while the grid shows from its top row.
        View row = ((android.widget.GridView) view(R.id.search_results)).getChildAt(titles(mine).indexOf(RENT));
        assertEquals("Boosted x1", ((TextView) row.findViewById(R.id.item_boost_on)).getText().toString());
    }

    @Test
    public void boostNeedsSubscription() {
        PrivateSearchActivity mine = myPosts("bikehub@example.com", "bike1234");
        open(mine, RENT);
        assertEquals(View.VISIBLE, view(R.id.layout_unboost_2).getVisibility());
        assertFalse(view(R.id.action_boost).isEnabled());
        assertFalse(view(R.id.action_boost_select_all).isEnabled());
    }

    /** A tap as a finger makes it: a disabled view takes none. */
    private void tapEnabled(int id) {
        assertTrue("disabled: " + Host.top().getResources().getResourceEntryName(id), view(id).isEnabled());
        tap(id);
    }
}
