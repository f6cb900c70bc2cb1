/*
 * Tests the plans screen reached from the Me tab's subscription line against the test server. It
 * checks that each plan's buttons and paid badge follow the user's subscription, and that
 * subscribing POSTs to a payment page in a WebView and returns unpaid when that page is closed. It
 * also covers a prepaid top-up with a valid and an invalid code. me and waitForCredit wait for the
 * line to finish loading, planView waits for a plan's row in the grid, and assertPlan checks the
 * three views that show whether a plan can be paid. post fetches the payment page over HTTP with
 * the body the WebView was given.
 */
package com.elriren.app.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.CommonBrowseWebActivity;
import com.elriren.app.activity.PlanSelectionActivity;
import com.elriren.app.activity.TopupActivity;
import com.elriren.app.host.Host;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * With this shadow in place, WebView.postUrl keeps its body, so the test can read what the payment
 * page was sent.
 */
@Config(shadows = PostingWebView.class)
public class PlansTest extends JobTest {

    @Test
    public void plansShowTheSubscriptionStatus() {
        login("kopi@example.com", "kopi1234");
        // A new user has no subscription, both plans are payable and the not-payable notice is
        // hidden.
        assertEquals("No subscription", me().getText().toString());
        assertTrue(tap(R.id.me_view_credit) instanceof PlanSelectionActivity);
        assertEquals(2, grid().getCount());
        assertPlan(0, "Buy prepaid", true);
        assertPlan(1, "Subscribe", true);
        assertEquals(View.GONE, view(R.id.plan_not_payable_selection).getVisibility());

        // Only a test may mark a plan paid (the payment page never does).
        assertTrue(server.testOnlySetSubscribed("1001"));
        Host.back();
        waitForCredit();
        assertTrue(view(R.id.me_view_credit_count).toString(), text(R.id.me_view_credit_count).startsWith("Subscribed until\n20"));
        tap(R.id.me_view_credit);
        assertPlan(0, "Buy prepaid", true);
        // Only the subscription plan stops being payable; prepaid stays open.
        assertPlan(1, "Subscribe", false);
        assertEquals(View.GONE, view(R.id.plan_not_payable_selection).getVisibility());
    }

    @Test
    public void subscribingPostsToThePaymentPageWhichClosesUnpaid() throws Exception {
        login("kopi@example.com", "kopi1234");
        me();
        tap(R.id.me_view_credit);
        Activity page = tap(planView(1).findViewById(R.id.item_action_subscribe));
        assertTrue(page instanceof CommonBrowseWebActivity);
        assertEquals("Monthly subscription", text(R.id.common_marquee_title_text));
        WebView web = view(R.id.common_browse_web);
        PostingWebView shadow = Shadow.extract(web);
        String url = "http://localhost:" + server.port() + "/pay";
        // The page is POSTed to the test server's /pay with a form-encoded body.
        assertEquals(url, shadow.getLastLoadedUrl());
        String body = new String(shadow.getPostData(), StandardCharsets.UTF_8);
        assertEquals("Source=APP&UserId=1001&Pid=2", body);

        // The page, fetched as the WebView would, names the plan and ends on its Close link.
        String html = post(url, body);
        assertTrue(html, html.contains("Plan: Monthly subscription, user 1001 (POST)"));
        Matcher close = Pattern.compile("<a href=\"([^\"]+)\">Close</a>").matcher(html);
        assertTrue(html, close.find());
        // Page-finished callbacks run first. The Close link is then offered to the app's
        // WebViewClient, whose true result means the app handles the link rather than the WebView
        // loading it.
        shadow.performSuccessfulPageLoadClientCallbacks();
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, close.group(1)));
        Activity back = Host.follow();

        assertTrue(back instanceof PlanSelectionActivity);
        // Closing without paying shows no toast, leaves the plan payable and leaves the user
        // unsubscribed on the server.
        assertNull(ShadowToast.getLatestToast());
        assertPlan(1, "Subscribe", true);
        assertTrue(server.findUserByEmail("kopi@example.com").contains("\"IsSubscribe\":0"));
    }

    @Test
    public void topUpWithAPrepaidCard() {
        login("kopi@example.com", "kopi1234");
        me();
        tap(R.id.me_view_credit);
        assertTrue(tap(planView(0).findViewById(R.id.item_action_topup)) instanceof TopupActivity);
        assertEquals("T00000", text(R.id.edit_topup_serial));
        // the serial takes digits alone: a letter typed is refused
        EditText serial = view(R.id.edit_topup_serial);
        // Raw key presses as a keyboard would send them: T changes nothing, and 2 turns the serial
        // from T00000 into T00002.
        for (int key : new int[] {KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_2}) {
            serial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("T00002", text(R.id.edit_topup_serial));
        // emptying the field puts back the blank serial
        type(R.id.edit_topup_serial, "");
        assertEquals("T00000", text(R.id.edit_topup_serial));
        type(R.id.edit_topup_serial, "T00002");
        type(R.id.edit_topup_secutiry_code, "517204");
        // The Done action on the security code field submits, and ime returns the activity on top
        // afterwards.
        Activity back = ime(R.id.edit_topup_secutiry_code, EditorInfo.IME_ACTION_DONE);

        assertTrue(back instanceof PlanSelectionActivity);
        assertEquals("Top-up done.", toast());
        assertTrue(server.findUserByEmail("kopi@example.com").contains("\"Credit\":30"));
    }

    @Test
    public void topUpWithAWrongSecurityCodeIsRefused() {
        login("kopi@example.com", "kopi1234");
        me();
        tap(R.id.me_view_credit);
        tap(planView(0).findViewById(R.id.item_action_topup));
        type(R.id.edit_topup_serial, "T00001");
        // With the security code empty, the field shows an error and no dialog opens.
        ime(R.id.edit_topup_secutiry_code, EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter the security code.", error(R.id.edit_topup_secutiry_code));
        assertNull(dialog());

        type(R.id.edit_topup_secutiry_code, "000000");
        // A wrong code keeps the top-up screen open with a dialog, and the user's credit on the
        // server stays 0.
        Activity still = ime(R.id.edit_topup_secutiry_code, EditorInfo.IME_ACTION_DONE);
        assertTrue(still instanceof TopupActivity);
        assertEquals("The serial or security code is not valid.", dialogMessage());
        dialogButton("OK");
        assertTrue(server.findUserByEmail("kopi@example.com").contains("\"Credit\":0"));
    }

    /** The Me tab, once its counts have come; returns its subscription line. */
    private TextView me() {
        meTab();
        waitForCredit();
        return view(R.id.me_view_credit_count);
    }

    private void waitForCredit() {
        Host.waitFor("the subscription line", () -> {
            // Host.top is looked up on every poll because the activity on top can change, as after
            // Host.back.
            CharSequence text = ((TextView) Host.top().findViewById(R.id.me_view_credit_count)).getText();
            // While loading, the line is empty or shows the retrieving caption; either counts as
            // not ready.
            return text.length() > 0 && !text.toString().equals(string(R.string.caption_retrieving));
        });
    }

    private GridView grid() {
        return view(R.id.plan_list);
    }

    private View planView(int position) {
        GridView grid = grid();
        // Grid rows exist only after the adapter has laid them out, so the wait is for enough
        // children to reach that index.
        Host.waitFor("plan " + position + " on screen", () -> grid.getChildCount() > position);
        return grid.getChildAt(position);
    }

    private void assertPlan(int position, String buyText, boolean payable) {
        View plan = planView(position);
        Button subscribe = plan.findViewById(R.id.item_action_subscribe);
        assertEquals(buyText, subscribe.getText().toString());
        assertEquals(payable, subscribe.isEnabled());
        assertEquals(payable, plan.findViewById(R.id.item_action_topup).isEnabled());
        // The paid badge shows exactly when the plan's two buttons are disabled.
        assertEquals(payable ? View.GONE : View.VISIBLE, plan.findViewById(R.id.item_image_paid).getVisibility());
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST. The body is written and closed
        // before the response is read.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // Reads until read returns nothing more, then decodes the whole response as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        return b.toString("UTF-8");
    }
}
