package com.elriren.app.browse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.host.Host;
import com.elriren.app.object.DropDownListItem;

import java.util.List;

/** The browsing jobs' steps: the guest's home, links, slides and lists. */
abstract class BrowseJobTest extends JobTest {

    /** The app from its start as a guest ("Browse" on the splash): the main screen. */
    protected MainActivity guestHome() {
        start();
        Activity main = tap(R.id.action_splash_browse);
        assertTrue("not on the main screen: " + main, main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** A link the host hands to the app (browser, another app) while the app is not running. */
    protected Activity openLink(String url) {
        Host.reset();
        Host.runServices();
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), -1);
        return Host.follow();
    }

    protected String site(String path) {
        return "http://localhost:" + server.port() + path;
    }

    /** Swipes the slider to slide n and taps it. */
    protected Activity tapSlide(View slider, int n) {
        ViewPager pager = first(slider, ViewPager.class);
        assertNotNull("no slides", pager);
        pager.setCurrentItem(n, false);
        Host.follow();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return tap(page);
            }
        }
        throw new AssertionError("no slide " + n);
    }

    /** Taps the view with that id inside the item showing that text. */
    protected Activity tapInItem(View root, String text, int id) {
        View view = find(root, TextView.class, text);
        assertNotNull("no item " + text, view);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return tap(view.findViewById(id));
    }

    /** A finger lifted at x on the view (e.g. on a field's end icon). */
    protected Activity touchUp(View view, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        return Host.follow();
    }

    /** Picks the entry with that caption in a drop-down of the top screen. */
    protected void select(int spinnerId, String caption) {
        Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((DropDownListItem) spinner.getAdapter().getItem(i)).getCaption().equals(caption)) {
                spinner.setSelection(i);
                Host.follow();
                return;
            }
        }
        throw new AssertionError("no entry " + caption);
    }

    /** Whether the dialog on screen says that. */
    protected boolean dialogSays(int textId) {
        assertNotNull("no dialog", dialog());
        return shows(dialog().getWindow().getDecorView(), string(textId));
    }

    /** The one intent for another app that the app sent since the last look. */
    protected static Intent sentOutside() {
        List<Intent> sent = Host.outside();
        assertTrue("intents for other apps: " + sent, sent.size() == 1);
        return sent.get(0);
    }
}
