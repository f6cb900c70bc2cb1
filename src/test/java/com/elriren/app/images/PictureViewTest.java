/*
 * Drives the full-screen picture viewer with touch events built here and dispatched to the top
 * window's root view. A shared clock puts each event 20 ms after the previous one, and every event
 * of a gesture carries the time of its first press. The swipe, pinch and double-tap helpers build
 * on touch and centre, then let Host.follow settle the screen. still redraws the window until the
 * pager rests on a page, and page finds a page by its left edge. One test pages through the
 * pictures across a recreate, zooms and closes; the other rebuilds the viewer from saved state and
 * pages on.
 */
package com.elriren.app.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.PictureViewActivity;
import com.elriren.app.activity.PublicBrowsePostActivity;
import com.elriren.app.host.Host;
import com.galvemex.android.widget.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A post's pictures full screen: swipe and arrows between them, pinch to zoom, double tap to close. */
public class PictureViewTest extends JobTest {
    /**
     * Time of the last ACTION_DOWN; every later move and up of that gesture is stamped with it as
     * its down time.
     */
    private long downTime;
    /**
     * Only ever grows, so the events never go back in time across the tests' gestures.
     */
    private long time = SystemClock.uptimeMillis();

    /** One touch event on the screen, pointers given as x, y pairs; 20 ms after the last one. */
    private void touch(int action, float... xy) {
        // Pointers come as x,y pairs, so an odd trailing value is dropped by the integer division:
        // five values give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow the index, so during a pinch each finger keeps the same id from event to
            // event.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The clock moves before the event is stamped; a DOWN starts a new gesture, so its time
        // becomes the down time of the events after it.
        time += 20;
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = time;
        }
        // The arguments after the coordinates are meta state, button state, x and y precision,
        // device id, edge flags, source and flags. Dispatching from the decor view sends the event
        // through the whole view tree as a real touch would, and the event is recycled once
        // dispatch returns.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        Host.top().getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Window coordinates, the same space the decor view dispatches in: a 720×1280 view at 0,0
     * gives 360,640.
     */
    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
    }

    /**
     * Waits until the pager's pages have stopped moving. The host's display draws the screen
     * frame by frame (Robolectric draws none), and a moving pager moves on as it is drawn.
     */
    private static void still(ViewPager pager) {
        View screen = pager.getRootView();
        // One bitmap the size of the root view is drawn into on each poll, and each draw moves a
        // scrolling pager a step further.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        Host.waitFor("the pager to stop", () -> {
            screen.draw(frame);
            // At rest the scroll is exactly one page width per item: item 2 of a 720-wide pager
            // rests at 1440.
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
    }

    /** A finger drawn across the pager from right to left. */
    private void swipeLeft(ViewPager view) {
        // Starting from a settled page means the new drag does not catch a page that is still
        // moving.
        still(view);
        int[] c = centre(view);
        // Starts 90% across the pager; ten moves of 7% and the release end 70% further left, 20%
        // across. With a width of 1000 that is 900 down to 200, over 220 ms.
        float from = c[0] + view.getWidth() * 0.4f;
        touch(MotionEvent.ACTION_DOWN, from, c[1]);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, from - i * view.getWidth() * 0.07f, c[1]);
        }
        touch(MotionEvent.ACTION_UP, from - view.getWidth() * 0.7f, c[1]);
        // follow lets the pager take the fling, and still then draws until the page lands.
        Host.follow();
        still(view);
    }

    /** Two fingers spread apart over the view. */
    private void pinchOut(View view) {
        int[] c = centre(view);
        // Pointer index 1 shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start 60 px above and below the centre, 120 apart. Each move spreads both by
        // 12 px more, so after ten moves they are 180 from the centre and 360 apart, three times
        // the start.
        touch(MotionEvent.ACTION_DOWN, c[0], c[1] - 60);
        touch(MotionEvent.ACTION_POINTER_DOWN | pointer1, c[0], c[1] - 60, c[0], c[1] + 60);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, c[0], c[1] - 60 - i * 12, c[0], c[1] + 60 + i * 12);
        }
        // The second finger lifts first, then the first lifts alone, so the pointer count goes 1,
        // 2, …, 2, 1 as in a real pinch.
        touch(MotionEvent.ACTION_POINTER_UP | pointer1, c[0], c[1] - 180, c[0], c[1] + 180);
        touch(MotionEvent.ACTION_UP, c[0], c[1] - 180);
        Host.follow();
    }

    private void doubleTap(View view) {
        int[] c = centre(view);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        // With the 20 ms per event, the second press comes 80 ms after the first release.
        time += 60;
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        Host.follow();
    }

    private static float scale(PhotoView photo) {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        // PhotoView first fits the picture, so this x scale, compared with the fitted value, shows
        // how far the pinch zoomed.
        return values[Matrix.MSCALE_X];
    }

    /** The page of the picture pager at that position. */
    private static View page(ViewPager pager, int position) {
        // Children are searched by position, not taken by index: each page is laid out at position
        // times width, e.g. left edge 1440 for position 2 in a 720-wide pager. A position with no
        // page laid out fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == position * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void viewsAPostsPicturesFullScreen() {
        start();
        // the host opens a shared link to a post with three pictures in the app
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/AD/AD1003")), -1);
        assertTrue(Host.follow() instanceof PublicBrowsePostActivity);
        // The post screen's slider pager is the first child of the browse_slider_images group, and
        // tapping its current slide opens the viewer.
        ViewPager slides = (ViewPager) ((ViewGroup) view(R.id.browse_slider_images)).getChildAt(0);
        Activity viewer = tap(page(slides, slides.getCurrentItem()));
        assertTrue(viewer instanceof PictureViewActivity);

        ViewPager pager = view(R.id.picture_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        int first = pager.getCurrentItem();
        assertEquals(slides.getCurrentItem(), first);

        // the arrows and the swipe move between the pictures
        while (pager.getCurrentItem() > 0) {
            tap(page(pager, pager.getCurrentItem()).findViewById(R.id.item_left_more));
        }
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.item_left_more).getVisibility());
        // the screen turns; the arrows still move between the pictures
        still(pager);
        Host.top().recreate();
        Host.follow();
        pager = view(R.id.picture_view_pager);
        tap(page(pager, 0).findViewById(R.id.item_right_more));
        assertEquals(1, pager.getCurrentItem());
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, page(pager, 2).findViewById(R.id.item_right_more).getVisibility());
        tap(page(pager, 2).findViewById(R.id.item_left_more));
        assertEquals(1, pager.getCurrentItem());
        still(pager);

        // two fingers zoom the picture in
        PhotoView photo = page(pager, 1).findViewById(R.id.item_photo_view);
        assertNotNull(photo.getDrawable());
        float fitted = scale(photo);
        pinchOut(photo);
        // The fingers spread threefold, but only 1.5 times the fitted scale is required. The pager
        // must stay on picture 1, so the pinch was not taken as a swipe.
        assertTrue(scale(photo) + " after " + fitted, scale(photo) > fitted * 1.5f);
        assertEquals(1, pager.getCurrentItem());

        // a double tap closes the pictures
        doubleTap(photo);
        assertTrue(Host.top() instanceof PublicBrowsePostActivity);
    }

    @Test
    public void picturesComeBackAfterTheAppWasClosedInTheBackground() {
        start();
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/AD/AD1003")), -1);
        Host.follow();
        ViewPager slides = (ViewPager) ((ViewGroup) view(R.id.browse_slider_images)).getChildAt(0);
        Activity viewer = tap(page(slides, slides.getCurrentItem()));
        Bundle saved = new Bundle();
        // The viewer's state is saved as the system does before ending the process. A new activity
        // is then built from the same intent and that bundle.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(viewer, saved);

        // the system builds the screen anew from its saved state
        Activity restored = Robolectric.buildActivity(PictureViewActivity.class, viewer.getIntent()).setup(saved).get();
        Host.idle();
        ViewPager pager = restored.findViewById(R.id.picture_view_pager);
        int at = pager.getCurrentItem();
        PhotoView photo = page(pager, at).findViewById(R.id.item_photo_view);
        assertNotNull(photo.getDrawable());
        // Of three pictures, index 2 has no right arrow, so the left one is used there and the
        // right one elsewhere.
        tap(page(pager, at).findViewById(at < 2 ? R.id.item_right_more : R.id.item_left_more));
        assertEquals(at < 2 ? at + 1 : at - 1, pager.getCurrentItem());
    }
}
