/*
 * Drives private chats between two seeded users, Bike Hub and Kopi House, by switching the
 * logged-in user between steps. Messages are sent from a post's chat menu and read back from the
 * other side through the Me tab or the post's own menu. fireAlarm runs the message poll as Android
 * would, and notifications() shows what it posted. Most flows end with two backs, because ask and
 * switchUser start from the main screen.
 */
package com.elriren.app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.activity.BargianActivity;
import com.elriren.app.activity.BrowsePrivateChatActivity;
import com.elriren.app.activity.PrivateBrowsePostActivity;
import com.elriren.app.activity.PrivateChatActivity;
import com.elriren.app.activity.PublicBrowsePostActivity;
import com.elriren.app.host.Host;
import com.elriren.app.service.PrivateMessageNotifyReceiver;

import org.junit.Test;

/** Private chats about a post, price offers and the lists of conversations. */
public class ChatTest extends TalkTest {

    /** A user asks about a post, the owner answers from his messages, the user reads the answer. */
    @Test
    public void chatsWithThePostOwner() {
        login(BIKE, BIKE_PASSWORD);
        openPost(KOPI_SET);
        assertTrue(menu(R.id.action_public_post_pm) instanceof PrivateChatActivity);
        send("   ");
        // The list already holds one row before any message is sent, so a count of 1 means the
        // whitespace-only text added nothing.
        assertEquals("an empty message is not sent", 1, rows(R.id.private_message_list));
        send("Is it available?");
        assertShown("Is it available?");
        // A sent message clears the edit field.
        assertEquals("", text(R.id.private_message_edit));
        Host.back();
        // Two backs leave the chat and the post, because switchUser starts from the main screen.
        Host.back();

        switchUser(KOPI, KOPI_PASSWORD);
        meTab();
        assertEquals("the owner's count", "1", count(R.id.me_view_msg_count));
        tap(R.id.me_view_pm);
        // Tapping the message text in the conversation list opens that conversation's chat.
        assertTrue(tapText("Is it available?") instanceof PrivateChatActivity);
        // assertShownBy matches rows whose text begins with the nick and a comma, the form of a
        // message's sender line.
        assertShownBy("Bike Hub");
        send("Yes, every morning");
        assertShown("Yes, every morning");
        Host.back();
        Host.back();

        switchUser(BIKE, BIKE_PASSWORD);
        openPost(KOPI_SET);
        menu(R.id.action_public_post_pm);
        assertShownBy("Kopi House");
        assertShown("Yes, every morning");
        // the poll finds the answer while its chat is open: the chat is told, no notification shows
        fireAlarm(PrivateMessageNotifyReceiver.class);
        assertTrue(notifications().isEmpty());
        assertShown("Yes, every morning");
        Host.back();
        // The first poll marked the answer as notified, so this poll, made with the chat closed,
        // still posts nothing.
        fireAlarm(PrivateMessageNotifyReceiver.class);
        assertTrue("flagged as notified", notifications().isEmpty());
    }

    /** Offline: nothing is sent while the post has not loaded; a failed send leaves Send usable. */
    @Test
    public void chatsWhileTheServerIsDown() {
        login(BIKE, BIKE_PASSWORD);
        openPost(KOPI_SET);
        // The server goes down before the chat opens, so the chat's load fails and it shows its
        // retry action.
        server.testOnlyDown(true);
        assertTrue(menu(R.id.action_public_post_pm) instanceof PrivateChatActivity);
        send("Is it available?");
        assertTrue(Host.top() instanceof PrivateChatActivity);
        // Only after a successful retry has the chat loaded, so the next send fails on the server
        // and not because of the missing post.
        server.testOnlyDown(false);
        tap(R.id.action_error_retry);
        server.testOnlyDown(true);
        send("Is it available?");
        // A failed send must re-enable the button so the user can try again.
        assertTrue("send again", view(R.id.action_send_pm).isEnabled());
        server.testOnlyDown(false);
    }

    /** An offer the code finds invalid is refused; a valid one reaches the owner as an offer. */
    @Test
    public void offersAPrice() {
        login(BIKE, BIKE_PASSWORD);
        openPost(KOPI_SET);
        assertTrue(menu(R.id.action_public_post_bargian) instanceof BargianActivity);
        assertShown(string(R.string.caption_bargian_message_1, "Kopi House", "RM 8.90"));
        // Accepting with an empty price stays on the screen and puts the invalid-input error on
        // the price field.
        menu(R.id.action_accept);
        assertTrue("no offer of nothing", Host.top() instanceof BargianActivity);
        assertEquals(string(R.string.dialog_error_invalid_input), error(R.id.bargian_price));
        type(R.id.bargian_price, "750");
        String offer = text(R.id.bargian_price);
        // The field formats what is typed: "750" is shown ending in "7.50", with whatever currency
        // prefix the field adds before it.
        assertTrue(offer, offer.endsWith("7.50"));
        type(R.id.bargian_price, "");
        // Clearing the field makes the offer invalid again, so accept still stays on this screen.
        assertTrue("no offer once the field is cleared", menu(R.id.action_accept) instanceof BargianActivity);
        type(R.id.bargian_price, "750");
        // A valid offer closes the offer screen and returns to the post.
        assertTrue(menu(R.id.action_accept) instanceof PublicBrowsePostActivity);
        Host.back();

        switchUser(KOPI, KOPI_PASSWORD);
        meTab();
        tap(R.id.me_view_pm);
        // The owner finds the conversation by the formatted offer text, which is also what the
        // offer header shows.
        tapText(offer);
        assertShown(string(R.string.content_bargian_header, offer));
    }

    /** My conversations, searched by text and one removed. */
    @Test
    public void listsAndRemovesMyConversations() {
        login(BIKE, BIKE_PASSWORD);
        ask(KOPI_SET, "Is it available?");
        // Two messages on two different posts make two conversations, so both the Me count and the
        // list show 2.
        ask("Full body massage, 60 minutes", "Any slot on Sunday?");
        meTab();
        assertEquals("2", count(R.id.me_view_msg_count));
        assertTrue(tap(R.id.me_view_pm) instanceof BrowsePrivateChatActivity);
        assertEquals(2, rows(R.id.list_private_chat));

        menu(R.id.action_search);
        search("massage");
        assertEquals(1, rows(R.id.list_private_chat));
        assertShown("Any slot on Sunday?");
        search("tennis");
        // This list's empty search shows label_search_empty, a different text from the
        // announcement list's.
        assertShown(string(R.string.label_search_empty));
        search("");
        assertEquals(2, rows(R.id.list_private_chat));

        tapInRow("Is it available?", R.id.pm_action_remove);
        dialogButton(R.string.button_caption_yes);
        assertEquals(string(R.string.hint_remove_pm_done), toast());
        assertEquals(0, shown("Is it available?"));
        menu(R.id.action_refresh);
        // Refresh reloads from the server, so one row here proves the removal was not only local.
        assertEquals("removed on the server too", 1, rows(R.id.list_private_chat));
        Host.back();
        assertEquals("1", count(R.id.me_view_msg_count));
    }

    /** The owner lists the conversations on one of his posts and answers one. */
    @Test
    public void listsTheConversationsOnMyPost() {
        login(BIKE, BIKE_PASSWORD);
        ask(KOPI_SET, "Is it available?");
        // The second message is on another post, so the post's own list must leave it out.
        ask("Members get 10% off every Tuesday", "Which branches?");

        switchUser(KOPI, KOPI_PASSWORD);
        meTab();
        tap(R.id.me_view_post);
        Activity post = tapText(KOPI_SET);
        assertTrue(post instanceof PrivateBrowsePostActivity);
        // The post's message menu item carries an unread badge in its action view, reached through
        // Robolectric's shadow of the options menu.
        View messages = shadowOf(post).getOptionsMenu().findItem(R.id.action_private_post_pm).getActionView();
        assertEquals("1 unread", "1", ((TextView) messages.findViewById(R.id.text_pm_unread)).getText().toString());
        assertTrue(tap(messages) instanceof BrowsePrivateChatActivity);
        assertEquals("only this post's", 1, rows(R.id.list_private_chat));
        assertShown("Is it available?");
        tapText("Is it available?");
        send("Yes, every morning");
        Host.back();
        // Back on the post's conversation list, the row now shows the latest reply.
        assertShown("Yes, every morning");
    }
}
