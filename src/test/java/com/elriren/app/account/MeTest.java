/*
 * Checks the Me tab of a signed-in account through its views: the dashboard count captions, the
 * verification request and the upgrade from a personal to a business account. Each test first logs
 * in or signs up, then opens the tab with meTab before it reads or taps anything. Expected texts
 * are built from string resources formatted with the expected numbers. The first test changes the
 * server's state partway through and depends on each count being read again once its screen is
 * closed with back.
 */
package com.elriren.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.host.Host;
import com.elriren.app.object.UserType;
import com.elriren.app.util.AppController;

import org.junit.Test;

public class MeTest extends JobTest {

    @Test
    public void showsTheDashboardCounts() {
        login("kopi@example.com", "kopi1234");
        meTab();
        assertEquals("Kopi House", text(R.id.me_nick));
        assertEquals(string(R.string.caption_post_count, 3), text(R.id.me_view_post_count));
        assertEquals(string(R.string.caption_no_subscribe), text(R.id.me_view_credit_count));
        assertEquals(string(R.string.caption_msg_count, 0), text(R.id.me_view_msg_count));
        assertEquals(string(R.string.caption_announcement_count, 3), text(R.id.me_view_announcement_count));

        // Each count is fetched again when its screen closes; meanwhile the user subscribed.
        server.testOnlySetSubscribed("1001");
        // Each of the four rows is opened and closed. Only the credit caption should change,
        // because the server now reports a subscription. The other three must keep the values
        // asserted above.
        for (int row : new int[] {R.id.me_view_credit, R.id.me_view_post, R.id.me_view_announcement, R.id.me_view_pm}) {
            tap(row);
            Host.back();
        }
        // The caption holds a date and time, so a pattern is matched instead of a fixed text:
        // "Subscribed until", a line break, then a stamp shaped like 2030-01-31 23:59.
        assertTrue(text(R.id.me_view_credit_count).matches("Subscribed until\n\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals(string(R.string.caption_post_count, 3), text(R.id.me_view_post_count));
        assertEquals(string(R.string.caption_msg_count, 0), text(R.id.me_view_msg_count));
        assertEquals(string(R.string.caption_announcement_count, 3), text(R.id.me_view_announcement_count));
    }

    @Test
    public void requestsVerification() {
        login("bikehub@example.com", "bike1234");
        meTab();
        // For this account the verified description is hidden before any request is made.
        assertFalse(view(R.id.me_verified_desc).isShown());
        tap(R.id.me_verify_request);
        // The dialog's message is the request text formatted with the email of the logged-in
        // account.
        assertEquals(string(R.string.dialog_verify_request, "bikehub@example.com"), Accounts.dialogMessage());
    }

    @Test
    public void upgradesAPersonalAccountToBusiness() {
        Accounts.signUp(false, "tan@example.com", "tan12345", "Tan");
        meTab();
        tap(R.id.me_view_upgrade);
        // The upgrade must be confirmed first. Yes starts it, and OK closes the success dialog
        // before the visibilities are read.
        Accounts.dialogButton(R.string.button_caption_yes);
        assertEquals(string(R.string.dialog_upgrade_successful), Accounts.dialogMessage());
        Accounts.dialogButton(R.string.button_caption_ok);
        assertEquals(View.GONE, view(R.id.me_view_upgrade).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.me_type_business_pro).getVisibility());
        // Besides the views, the profile held by AppController must now report BUSINESS.
        assertEquals(UserType.BUSINESS, AppController.getInstance().getProfile().getType());
    }
}
