/*
 * Tests the hot-items list that the search menu opens. A signed-in user adds a post to the watch
 * list, gets an error dialog when watching their own post, and is offered a call for a post with
 * no price. A guest who tries to watch is asked to log in, and OK leads to the login screen.
 */
package com.elriren.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elriren.app.R;
import com.elriren.app.activity.HotItemsActivity;
import com.elriren.app.activity.LoginSingupActivity;

import org.junit.Test;

import java.util.List;

/** Hot (boosted) items. */
public class HotItemsTest extends BrowseJobTest {

    @Test
    public void hotItemsAddToTheWatchListAndCall() {
        login("bikehub@example.com", "bike1234");
        assertTrue(menu(R.id.action_search) instanceof HotItemsActivity);
        View gallery = view(R.id.view_top_ranking);
        List<String> shown = texts(gallery);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Road bike 54cm, lightly used",
                "Kopi O and kaya toast set", "Full body massage, 60 minutes", "Free facial for new members")));
        // The city bike post is not among the hot items, although it is listed by search
        // elsewhere.
        assertTrue(shown.toString(), !shown.contains("City bike for rent"));

        tapInItem(gallery, "Kopi O and kaya toast set", R.id.item_action_watch_list);
        assertEquals(string(R.string.hint_watch_list_added), toast());

        // One's own post cannot be watched: the server refuses and the app says so.
        tapInItem(gallery, "Road bike 54cm, lightly used", R.id.item_action_watch_list);
        assertTrue(dialogSays(R.string.dialog_post_error_action));
        dialogButton(R.string.button_caption_ok);

        // A post without a price offers a call instead.
        tapInItem(gallery, "Free facial for new members", R.id.item_call_now);
        // Exactly one intent must have gone to another app: a tel: URI with the post's phone
        // number.
        assertEquals("tel:+6567330003", sentOutside().getData().toString());
    }

    @Test
    public void aGuestIsAskedToLogInBeforeWatching() {
        guestHome();
        menu(R.id.action_search);
        tapInItem(view(R.id.view_top_ranking), "Kopi O and kaya toast set", R.id.item_action_watch_list);
        assertTrue(dialogSays(R.string.dialog_request_login));
        // OK on the login request opens the login screen.
        Activity login = dialogButton(R.string.button_caption_ok);
        assertTrue(login instanceof LoginSingupActivity);
    }
}
