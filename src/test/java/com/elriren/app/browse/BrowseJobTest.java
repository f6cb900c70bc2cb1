package com.elriren.app.browse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.host.Host;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.Post;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The browsing jobs' steps: the guest's home, the host's location and links, slides and lists. */
abstract class BrowseJobTest extends JobTest {

    /** The app from its start as a guest ("Browse" on the splash): the main screen. */
    protected MainActivity guestHome() {
        start();
        Activity main = tap(R.id.action_splash_browse);
        assertTrue("not on the main screen: " + main, main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** The host's location: the GPS provider is on and its last fix is at lat, lng. */
    protected void deviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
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

    /** Taps the item showing that text under root: the nearest view that takes the tap. */
    protected Activity tapItem(View root, String text) {
        View view = find(root, TextView.class, text);
        assertNotNull("no item " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return tap(view);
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

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The titles of the posts a list or gallery holds, in order. */
    protected static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                titles.add(((Post) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** The texts shown under root (views and their parents visible), in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Whether the dialog on screen says that. */
    protected boolean dialogSays(int textId) {
        assertNotNull("no dialog", dialog());
        return texts(dialog().getWindow().getDecorView()).contains(Host.app().getString(textId));
    }

    /** The text of the last toast (the app's toasts have their own view). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_desc)).getText().toString();
    }

    /** Whether the top screen shows that text. */
    protected static boolean shows(String text) {
        return texts(Host.top().getWindow().getDecorView()).contains(text);
    }

    protected static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The one intent for another app that the app sent since the last look. */
    protected static Intent sentOutside() {
        List<Intent> sent = Host.outside();
        assertTrue("intents for other apps: " + sent, sent.size() == 1);
        return sent.get(0);
    }
}
