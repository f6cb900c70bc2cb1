package com.elriren.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.elriren.app.R;
import com.elriren.app.activity.HotItemsActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.PublicBrowsePostActivity;
import com.elriren.app.activity.PublicSearchActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Home browse and a category. */
public class HomeBrowseTest extends BrowseJobTest {

    @Test
    public void homeShowsSponsorsMenusTopRankingAndOpensAPost() {
        guestHome();
        assertTrue(shows("Kopi House: breakfast sets from RM 8.90"));
        assertTrue(shows("Glow Spa: a free facial for new members"));
        // Menu 1 feeds the gallery; the other four are slides.
        assertEquals(4, first(view(R.id.slider_event_menu), ViewPager.class).getAdapter().getCount());
        // The top-ranking menu sorts by popularity: most viewed first.
        List<String> gallery = texts(view(R.id.view_top_gallery));
        assertTrue(gallery.toString(), gallery.indexOf("Kopi O and kaya toast set") < gallery.indexOf("Full body massage, 60 minutes"));
        assertTrue(gallery.toString(), gallery.indexOf("Full body massage, 60 minutes") < gallery.indexOf("Road bike 54cm, lightly used"));

        Activity post = tapItem(view(R.id.view_top_gallery), "Road bike 54cm, lightly used");
        assertTrue(post instanceof PublicBrowsePostActivity);
        assertEquals("Road bike 54cm, lightly used", text(R.id.browse_post_title));
    }

    @Test
    public void categoryButtonSearchesItsCategory() {
        guestHome();
        // "Sports and outdoors" is category 9: its boosted items first, over the search.
        Activity hot = tap(R.id.action_menu_13);
        assertTrue(hot instanceof HotItemsActivity);
        assertEquals(Arrays.asList("Road bike 54cm, lightly used", "RM 1200.00", "RM 1800.00", "Save", "RM 600.00"),
                texts(view(R.id.view_top_ranking)));
        Activity search = Host.back();
        assertTrue(search instanceof PublicSearchActivity);
        assertEquals("Sports and outdoors", text(R.id.search_title));
        // The expired folding bike is not listed.
        assertEquals(Arrays.asList("Road bike 54cm, lightly used", "City bike for rent"), titles(view(R.id.search_results)));

        // A category with no posts: the hot items close by themselves and the search finds nothing.
        Host.back();
        search = tap(R.id.action_menu_5);
        assertTrue(search instanceof PublicSearchActivity);
        assertEquals("Cars", text(R.id.search_title));
        assertTrue(shows(string(R.string.label_search_empty)));
        assertEquals(0, titles(view(R.id.search_results)).size());
    }

    @Test
    public void refreshesAfterTheScreenTurns() {
        guestHome();
        Host.top().recreate();
        Host.follow();
        assertTrue(menu(R.id.action_refresh) instanceof MainActivity);
    }
}
