/*
 * Drives ReviewActivity from a post's review menu: a refused review with no rating, a sent review
 * that appears with its rating caption, and its removal confirmed against the server. A second
 * test posts five reviews as Bike Hub, then reads them as the owner across pages.
 */
package com.elriren.app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;

import com.elriren.app.R;
import com.elriren.app.activity.ReviewActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** Reviews and ratings of a post (ReviewActivity G62, P20, P21). */
public class ReviewTest extends TalkTest {

    /**
     * Fills the review form: the rating bar sits inside the review_from form, and send is tapped
     * last.
     */
    private void review(String text, float rating) {
        type(R.id.review_edit, text);
        ((RatingBar) view(R.id.review_from).findViewById(R.id.review_rating)).setRating(rating);
        tap(R.id.action_send_review);
    }

    @Test
    public void reviewsAPostAndRemovesMine() {
        login(BIKE, BIKE_PASSWORD);
        openPost(KOPI_SET);
        assertTrue(menu(R.id.action_public_post_review) instanceof ReviewActivity);
        // Before any review, the list holds only the row for the post itself.
        assertEquals("only the post's own row", 1, rows(R.id.review_list));

        // a review without a rating is refused on the spot
        review("Great breakfast", 0);
        // The text is not blank, yet error_review_blank shows on the text field, so this error
        // also covers a missing rating.
        assertEquals(string(R.string.error_review_blank), error(R.id.review_edit));
        assertEquals(1, rows(R.id.review_list));

        review("Great breakfast", 4);
        assertShown("Great breakfast");
        assertShownBy("Bike Hub");
        // Rating 4 is shown through caption_rating_4 inside the review rating caption.
        assertShown(string(R.string.caption_review_rating_item, string(R.string.caption_rating_4)));
        assertEquals("the form is cleared", "", text(R.id.review_edit));

        tapInRow("Great breakfast", R.id.review_action_remove);
        dialogButton(R.string.button_caption_yes);
        assertEquals(0, shown("Great breakfast"));
        assertEquals(string(R.string.hint_remove_review_done), toast());
        menu(R.id.action_refresh);
        // Refresh reloads from the server; one row means only the post row is left.
        assertEquals("removed on the server too", 1, rows(R.id.review_list));
    }

    /** Five reviews come in two pages of four; the owner reads them all, once each, with no form. */
    @Test
    public void ownerReadsEveryPageOfReviews() {
        login(BIKE, BIKE_PASSWORD);
        openPost(KOPI_SET);
        menu(R.id.action_public_post_review);
        for (int i = 1; i <= 5; i++) {
            // Review i gets rating i, so ratings 1 to 5 are all used.
            review("Visit " + i, i);
        }
        Host.back();
        Host.back();

        switchUser(KOPI, KOPI_PASSWORD);
        openPost(KOPI_SET);
        menu(R.id.action_public_post_review);
        scrollToEnd(R.id.review_list);
        // The first scroll loads the second page, 4 + 1 reviews; the second must not load them
        // again, or the counts below would go above 1.
        scrollToEnd(R.id.review_list);
        assertEquals("the post and five reviews", 6, rows(R.id.review_list));
        // listed builds every row's view from the adapter, so rows outside the screen are read
        // too.
        List<String> listed = listed(R.id.review_list);
        for (int i = 1; i <= 5; i++) {
            assertEquals("Visit " + i, 1, Collections.frequency(listed, "Visit " + i));
        }
        // The owner reviewing his own post gets no form.
        assertEquals(View.GONE, view(R.id.review_from).getVisibility());
        assertFalse("no remove on others' reviews", view(R.id.review_action_remove).isShown());
    }
}
