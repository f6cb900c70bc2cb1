/*
 * Builds a one-photo post and submits it while the test server is down, so it ends in an error
 * notification. The server is then brought back, and the tests check the two ways the post is sent
 * again and how it holds up a logout. Each retry must publish it once, as AD5001, with no second
 * post AD5002.
 */
package com.elriren.app.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.elriren.app.R;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.PreferencesActivity;
import com.elriren.app.host.Host;
import com.elriren.app.util.AppController;
import com.google.gson.JsonParser;

import org.junit.Test;

/**
 * A submission whose photo upload the server refuses is sent again from its error
 * notification, or when the app starts again.
 */
public class RetryPostTest extends PostingTest {

    @Test
    public void retriesRefusedUploadFromItsNotification() throws Exception {
        writeWhileUploadsRefused();

        tap(notifications(R.string.caption_notification_submit_post_error).get(0));
        waitForPublished();
        assertEquals("Milk frother", title("AD5001"));
        assertNull(server.findPost("AD5002"));
    }

    @Test
    public void queuedPostGoesOutWhenAppStartsAgain() throws Exception {
        writeWhileUploadsRefused();

        // Host.restart starts the app anew, and the queued post goes out with no tap from the
        // user.
        Host.restart();
        assertTrue(Host.follow() instanceof MainActivity);
        waitForPublished();
        assertEquals("Milk frother", title("AD5001"));
        assertNull(server.findPost("AD5002"));
    }

    /** Logging out waits while a post is still queued; both answers keep the user in. */
    @Test
    public void aQueuedPostHoldsTheLogoutBack() throws Exception {
        writeWhileUploadsRefused();

        assertTrue(Host.back() instanceof MainActivity);
        settings();
        tap(R.id.preferences_logout);
        assertEquals(string(R.string.dialog_logout_padding_post_complete), dialogMessage());
        // Answering yes to the pending-post dialog still leaves the settings screen on top and the
        // user's access valid.
        dialogButton(R.string.button_caption_yes);
        assertTrue(Host.top() instanceof PreferencesActivity);
        assertTrue(AppController.getInstance().getAccess().isValid());
    }

    /** A one-photo post submitted while the server is out of reach: it ends in the error notification. */
    private void writeWhileUploadsRefused() throws Exception {
        server.testOnlySetSubscribed("1001");
        myPosts("kopi@example.com", "kopi1234");
        writePost();
        photo(R.id.image_adcover_1, Color.YELLOW);
        details("Milk frother", "Hardly used.");
        choose(R.id.spinner_post_purpose, 26);
        type(R.id.edit_post_usual_price, "8000");
        // The server is down only for the submit. It comes back after the error notification and
        // settle, so a later retry can reach it, and AD5001 must not exist yet.
        server.testOnlyDown(true);
        menu(R.id.action_accept);
        dialogButton(R.string.button_caption_yes);
        Host.waitFor("the error notification", () -> !notifications(R.string.caption_notification_submit_post_error).isEmpty());
        Host.settle();
        server.testOnlyDown(false);
        assertNull(server.findPost("AD5001"));
    }

    /**
     * Reads the Title field of a post from the test server's JSON.
     */
    private String title(String reference) {
        return JsonParser.parseString(server.findPost(reference)).getAsJsonObject().get("Title").getAsString();
    }
}
