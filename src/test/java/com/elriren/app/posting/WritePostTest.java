/*
 * Writes posts through the write and detail screens with camera photos, then checks what the test
 * server stored and what the write screen refuses. A subscription on the test server decides the
 * outcome. Subscribed, the post publishes as AD5001; not subscribed, the submit asks for a
 * subscription and nothing is queued or sent.
 */
package com.elriren.app.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.elriren.app.R;
import com.elriren.app.activity.PrivateSearchActivity;
import com.elriren.app.activity.PublicBrowsePostActivity;
import com.elriren.app.activity.WritePostActivity;
import com.elriren.app.activity.WritePostDetailActivity;
import com.elriren.app.host.Host;
import com.elriren.app.util.AppController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** Writing a post with photos, and the posts the write screen refuses. */
public class WritePostTest extends PostingTest {

    @Test
    public void writesPostWithPhotos() throws Exception {
        server.testOnlySetSubscribed("1001");
        PrivateSearchActivity mine = myPosts("kopi@example.com", "kopi1234");
        writePost();
        photo(R.id.image_adcover_1, Color.RED);
        // Two photo slots are filled, so the server record must have Image2 and no Image3.
        photo(R.id.image_adcover_2, Color.BLUE);
        tap(R.id.edit_post_detail);
        type(R.id.edit_post_title, "Espresso machine");
        type(R.id.edit_post_description, "Two groups, serviced last month.");
        // The festival item of value 2 must show on the server record as Hari Raya.
        choose(R.id.spinner_post_festival, 2);
        address();
        // The locator's first nearby street fills the location with the street the base class
        // geocodes.
        assertEquals(STREET, text(R.id.edit_post_location));
        menu(R.id.action_accept);
        choose(R.id.spinner_post_purpose, 26);
        type(R.id.edit_post_usual_price, "150000");
        // The stored price is the typed digits over 100: 120000 becomes OPrice 1200.0.
        type(R.id.edit_post_offer_price, "120000");
        menu(R.id.action_accept);
        dialogButton(R.string.button_caption_yes);
        waitForPublished();

        // The new post heads the my-posts list.
        assertEquals("Espresso machine", titles(mine).get(0));
        JsonObject post = JsonParser.parseString(server.findPost("AD5001")).getAsJsonObject();
        assertEquals("1001", post.get("UserId").getAsString());
        assertEquals(26, post.get("Programme").getAsInt());
        assertEquals(1200.0, post.get("OPrice").getAsDouble(), 0);
        assertEquals("Hari Raya", post.get("FestivalDesc").getAsString());
        assertEquals(STREET, post.get("Address").getAsString());
        assertTrue(post.has("Image2") && !post.has("Image3"));
        // A subscribed user's post gets HomeRankValid 1.
        assertEquals(1, post.get("HomeRankValid").getAsInt());

        Activity opened = tap(notifications(R.string.caption_notification_submit_post_completed).get(0));
        assertTrue("" + opened, opened instanceof PublicBrowsePostActivity);
        // The notification opens the public post screen. Its title is waited for, since it fills
        // in after the screen opens.
        Host.waitFor("the post shown", () -> "Espresso machine".equals(text(R.id.browse_post_title)));
    }

    /**
     * The write screen refuses a post without a title (the detail screen too); a missing
     * category cannot be reached: the spinner starts on the profile's category, which sign-up
     * requires, and its "choose" entry cannot be picked again.
     */
    @Test
    public void refusesPostWithoutTitle() throws Exception {
        myPosts("kopi@example.com", "kopi1234");
        writePost();
        photo(R.id.image_adcover_1, Color.GREEN);
        choose(R.id.spinner_post_purpose, 26);
        type(R.id.edit_post_usual_price, "5000");

        menu(R.id.action_accept);
        String refusal = dialogMessage();
        // One dialog lists the problems: only the blank title is in it, not a missing image or
        // category.
        assertTrue(refusal, refusal.contains(string(R.string.error_post_title_blank)));
        assertFalse(refusal, refusal.contains(string(R.string.error_post_no_image)));
        assertFalse(refusal, refusal.contains(string(R.string.error_category_blank)));
        dialogButton(R.string.button_caption_ok);

        tap(R.id.edit_post_detail);
        type(R.id.edit_post_description, "Six bottles a box.");
        menu(R.id.action_accept);
        // The detail screen refuses too: it stays on top with the title error set on the field.
        assertTrue(Host.top() instanceof WritePostDetailActivity);
        assertEquals(string(R.string.error_post_title_blank), error(R.id.edit_post_title));

        // Filled in, the post of a business still waits for a subscription: its home boost is set.
        type(R.id.edit_post_title, "Cold brew bottles");
        address();
        // The first accept closes the detail screen; the second submits from the write screen.
        menu(R.id.action_accept);
        menu(R.id.action_accept);
        assertEquals(string(R.string.dialog_post_submit_request_subscribe), dialogMessage());
        dialogButton(R.string.button_caption_yes);

        assertTrue(Host.top() instanceof WritePostActivity);
        // Yes to the subscribe request leaves the write screen open, with nothing queued and
        // nothing on the server.
        assertTrue(AppController.getInstance().postRequestQueue.isEmpty());
        assertNull(server.findPost("AD5001"));
    }

    /** An offer price above the usual one is refused; cleared, it is not sent at all. */
    @Test
    public void aClearedOfferPriceIsNotSent() throws Exception {
        server.testOnlySetSubscribed("1001");
        myPosts("kopi@example.com", "kopi1234");
        writePost();
        photo(R.id.image_adcover_1, Color.RED);
        details("Tea set", "Six cups.");
        choose(R.id.spinner_post_purpose, 26);
        type(R.id.edit_post_usual_price, "8000");
        type(R.id.edit_post_offer_price, "9000");
        menu(R.id.action_accept);
        // An offer of 9000 over a usual price of 8000 is refused with the price error.
        assertTrue(dialogMessage().contains(string(R.string.error_usual_price_lest_then_offer_price)));
        dialogButton(R.string.button_caption_ok);

        type(R.id.edit_post_offer_price, "");
        menu(R.id.action_accept);
        dialogButton(R.string.button_caption_yes);
        waitForPublished();
        JsonObject post = JsonParser.parseString(server.findPost("AD5001")).getAsJsonObject();
        // Once cleared, the offer price key is absent, while the usual price is sent: 8000 typed
        // becomes UPrice 80.0.
        assertEquals(80.0, post.get("UPrice").getAsDouble(), 0);
        assertFalse(post.has("OPrice"));
    }
}
