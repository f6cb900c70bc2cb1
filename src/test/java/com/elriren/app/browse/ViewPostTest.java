/*
 * Drives the post screen after guestHome. It covers a post opened from search results or the home
 * gallery, with its fields, related posts and picture viewer. It covers moving between search
 * results with horizontal swipes, and the calls, SMS, directions, shares and deal links the post
 * hands to other apps. The swipe helper feeds raw touch events to the post's scroll view, and each
 * outgoing intent is read with sentOutside right after the tap that sends it.
 */
package com.elriren.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.elriren.app.R;
import com.elriren.app.activity.PictureViewActivity;
import com.elriren.app.activity.PublicBrowsePostActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

/** Viewing a post and contacting its poster. */
public class ViewPostTest extends BrowseJobTest {

    /** A finger drawn across the view from x1 to x2. */
    private void swipe(View view, float x1, float x2) {
        // The three events share t as their down time and are 20 ms apart at a fixed y of 100. For
        // swipe(v, 315, 5) the finger goes down at x 315, passes 160 and lifts at 5, a 310-pixel
        // move to the left within 40 ms.
        long t = SystemClock.uptimeMillis();
        float y = 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y, 0));
        // Host.follow comes after the gesture so the checks that come next see the screen the
        // swipe led to.
        Host.follow();
    }

    @Test
    public void viewsAPostItsPicturesRelatedPostsAndSwipesThroughTheResults() {
        guestHome();
        menu(R.id.action_search);
        Host.back();
        Activity post = tapItem(view(R.id.search_results), "Road bike 54cm, lightly used");
        assertTrue(post instanceof PublicBrowsePostActivity);
        assertEquals("Road bike 54cm, lightly used", text(R.id.browse_post_title));
        assertEquals("RM 1200.00", text(R.id.browse_offer_price));
        assertEquals("RM 1800.00", text(R.id.browse_usual_price));
        assertTrue(shows("Pre-owned"));
        assertTrue(shows("Aluminium frame, 18 speeds, serviced last month."));
        assertTrue(texts(view(R.id.view_related_post)).contains("City bike for rent"));

        // Slide 1 is the second of three pictures, and the viewer's pager must start on that same
        // index rather than on the first picture.
        Activity pictures = tapSlide(view(R.id.browse_slider_images), 1);
        assertTrue(pictures instanceof PictureViewActivity);
        ViewPager pager = view(R.id.picture_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        Host.back();

        // A swipe to the left shows the next result of the search, one to the right comes back.
        swipe(view(R.id.browse_scroll_view), 315, 5);
        assertEquals("Kopi O and kaya toast set", text(R.id.browse_post_title));
        swipe(view(R.id.browse_scroll_view), 5, 315);
        assertEquals("Road bike 54cm, lightly used", text(R.id.browse_post_title));

        // Tapping a related post shows that post's title in the post screen's title view.
        tapItem(view(R.id.view_related_post), "City bike for rent");
        assertEquals("City bike for rent", text(R.id.browse_post_title));
    }

    /** A swipe from an online deal to an ordinary post shows that post's call and SMS rows. */
    @Test
    public void swipesFromAnOnlineDealToAPostWithContacts() {
        guestHome();
        menu(R.id.action_search);
        Host.back();
        tapItem(view(R.id.search_results), "Wanted: part-time barista");
        // Two right swipes step back two results from the barista post to the online deal. The
        // left swipe then steps forward one, so in the result order the facial post sits between
        // the deal and the barista post.
        swipe(view(R.id.browse_scroll_view), 5, 315);
        swipe(view(R.id.browse_scroll_view), 5, 315);
        assertEquals("Members get 10% off every Tuesday", text(R.id.browse_post_title));
        swipe(view(R.id.browse_scroll_view), 315, 5);
        assertEquals("Free facial for new members", text(R.id.browse_post_title));
        // The deal hides these rows, so the swipe to the facial post must bring both of them back
        // into view.
        assertTrue(view(R.id.browse_post_call).isShown() && view(R.id.browse_post_sms).isShown());
    }

    @Test
    public void contactsThePosterThroughTheHost() {
        // The device position set here becomes the start of the directions link checked below.
        deviceAt(3.13, 101.63);
        guestHome();
        tapItem(view(R.id.view_top_gallery), "Road bike 54cm, lightly used");

        tap(R.id.browse_action_call);
        assertEquals("tel:+60378770002", sentOutside().getData().toString());
        tap(R.id.browse_action_sms);
        assertEquals("sms:+60378770002", sentOutside().getData().toString());

        // Directions from the device to the post, in the host's maps.
        assertTrue(view(R.id.browse_post_location).isShown());
        tap(R.id.browse_action_location);
        Intent map = sentOutside();
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        // The pattern allows any digits after 3.1 and 101.6, so the start matches the device at
        // whatever precision the app writes it, for example
        // saddr=3.13,101.63&daddr=3.1175,101.6206. The link itself is the failure message.
        assertTrue(map.getDataString(), map.getDataString().matches(".*saddr=3\\.1[0-9]*,101\\.6[0-9]*&daddr=3\\.1175,101\\.6206"));

        tap(R.id.browse_action_share);
        Intent share = sentOutside();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share goes out as a chooser, and the text to send sits in the intent it wraps; it
        // must end with the site's link to post AD1003.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(site("/AD/AD1003")));

        // An online deal has no call, SMS or map rows: its deal link opens in the browser.
        Host.back();
        tapItem(view(R.id.view_top_gallery), "Members get 10% off every Tuesday");
        assertTrue(!view(R.id.browse_post_call).isShown() && !view(R.id.browse_post_location).isShown());
        menu(R.id.action_public_post_view_deal);
        Intent deal = sentOutside();
        assertEquals(Intent.ACTION_VIEW, deal.getAction());
        assertEquals(site("/web/about"), deal.getDataString());
    }
}
