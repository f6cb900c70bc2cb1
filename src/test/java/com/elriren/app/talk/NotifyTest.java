/*
 * Checks the two alarm-driven polls, for announcements and for private messages, by firing their
 * scheduled alarms and reading the posted notifications keyed by id. A second poll with nothing
 * new must leave the same map. Tapping a stored notification opens its item, with a MainActivity
 * beneath it: the running one, or a new one when no activity is left.
 */
package com.elriren.app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;

import com.elriren.app.R;
import com.elriren.app.activity.CommonBrowseWebActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.PrivateChatActivity;
import com.elriren.app.host.Host;
import com.elriren.app.service.AnnouncementNotifyReceiver;
import com.elriren.app.service.PrivateMessageNotifyReceiver;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * The alarm-driven polls post notifications (G52 and P22, G72 and P27), and a tapped
 * notification opens its item (G77, G75), starting the main screen when the app is closed.
 */
public class NotifyTest extends TalkTest {

    @Test
    public void pollsAnnouncementsAndOpensOne() {
        start();
        fireAlarm(AnnouncementNotifyReceiver.class);
        // Before anyone logs in, the announcement poll posts nothing.
        assertTrue("a guest is not polled", notifications().isEmpty());

        // The returned main screen is kept so it can be compared with what lies under the opened
        // announcement.
        MainActivity main = signIn(KOPI, KOPI_PASSWORD);
        fireAlarm(AnnouncementNotifyReceiver.class);
        Map<Integer, Notification> shown = notifications();
        // Only ids 2002 and 2003 are posted: two of Kopi's three announcements.
        assertEquals("the expired one is left out", new HashSet<>(Arrays.asList(2002, 2003)), shown.keySet());
        assertEquals(AnnouncementTest.BOOST, text(shown.get(2002)));
        assertEquals(AnnouncementTest.WELCOME, text(shown.get(2003)));
        fireAlarm(AnnouncementNotifyReceiver.class);
        assertEquals("nothing new, nothing posted", shown, notifications());

        Activity web = tap(shown.get(2003));
        assertTrue(web instanceof CommonBrowseWebActivity);
        assertShown(AnnouncementTest.WELCOME);
        // Host.back returns the activity beneath, which must be the same MainActivity instance,
        // not a new one.
        assertSame("the running main screen under it", main, Host.back());
    }

    @Test
    public void messageNotificationOpensTheChatInAClosedApp() {
        login(BIKE, BIKE_PASSWORD);
        ask(KOPI_SET, "Is it available?");
        ask("Members get 10% off every Tuesday", "Which branches?");
        switchUser(KOPI, KOPI_PASSWORD);
        fireAlarm(PrivateMessageNotifyReceiver.class);
        Map<Integer, Notification> shown = notifications();
        // Bike's two messages, on two different posts, give one notification each.
        assertEquals("AD1001's and AD1002's", new HashSet<>(Arrays.asList(3001, 3002)), shown.keySet());
        assertEquals(string(R.string.caption_notification_content_pm, "Bike Hub", "Is it available?"), text(shown.get(3001)));
        fireAlarm(PrivateMessageNotifyReceiver.class);
        assertEquals("nothing new, nothing posted", shown, notifications());

        Host.back();
        // Backing out of the main screen leaves no activity running.
        assertNull("the app is closed", Host.top());
        Activity chat = tap(shown.get(3002));
        assertTrue(chat instanceof PrivateChatActivity);
        assertShownBy("Bike Hub");
        assertShown("Which branches?");
        send("Yes, every morning");
        assertShown("Yes, every morning");
        // With the app closed, the notification's chat was started with a new MainActivity beneath
        // it.
        assertTrue("the main screen under it", Host.back() instanceof MainActivity);
    }
}
