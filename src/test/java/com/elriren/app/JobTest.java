package com.elriren.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.PreferencesActivity;
import com.elriren.app.host.Host;
import com.elriren.app.object.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.StandInServer;

/**
 * Base of the job tests: the stand-in server fresh from its seed, and the user's hands on the app
 * that {@link Host} runs (taps, typing, menus, dialog buttons), each followed by the screen
 * changes and replies it leads to; what the user reads on the screen; the host's location and
 * notifications. The hands are static: the account steps ({@code Accounts}) use them too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected StandInServer server;

    @Before
    public void freshServer() {
        server = StandInServer.start();
        server.reset();
    }

    /** The host's Geocoder knows no place until the test gives it some. */
    @Before
    public void freshGeocoder() {
        GeocoderShadow.reset();
    }

    /** The app's process ends with the test: its screens and services close. */
    @After
    public void closeApp() {
        Host.closeAll();
    }

    /** The app from its launcher; returns the screen that waits for the user. */
    protected static Activity start() {
        Host.launch();
        return Host.follow();
    }

    public static <T extends View> T view(int id) {
        T view = Host.top().findViewById(id);
        assertNotNull("no view " + Host.app().getResources().getResourceEntryName(id) + " on " + Host.top(), view);
        return view;
    }

    public static Activity tap(int id) {
        return tap(view(id));
    }

    public static Activity tap(View view) {
        assertTrue("cannot tap " + view, view.performClick());
        return Host.follow();
    }

    public static void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
    }

    /** The keyboard's action key (Done, Search, Send...) on a field. */
    protected static Activity ime(int id, int action) {
        TextView field = view(id);
        field.onEditorAction(action);
        return Host.follow();
    }

    /** Types the text into the screen's search field and presses the keyboard's search key. */
    public static void search(String text) {
        type(R.id.search_text, text);
        ime(R.id.search_text, EditorInfo.IME_ACTION_SEARCH);
    }

    protected static Activity menu(int itemId) {
        assertTrue("no menu item", shadowOf(Host.top()).clickMenuItem(itemId));
        return Host.follow();
    }

    /** The dialog on screen, or null. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the button with that text in the dialog on screen. */
    protected static Activity dialogButton(String text) {
        Dialog dialog = dialog();
        assertNotNull("no dialog", dialog);
        Button button = find(dialog.getWindow().getDecorView(), Button.class, text);
        assertNotNull("no button " + text, button);
        return tap(button);
    }

    protected static Activity dialogButton(int textId) {
        return dialogButton(Host.app().getString(textId));
    }

    /** The message of the dialog on screen, or null. */
    protected static String dialogMessage() {
        return message(dialog());
    }

    /** The message of one of the app's dialogs, or null (none, or one without a message). */
    public static String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString().trim();
    }

    /** The first view of that class showing that text under the root, or null. */
    public static <T extends TextView> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && ((TextView) root).getText().toString().equals(text)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of that class under the root, or null. */
    protected static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list (its direct child) that shows the text, or null. */
    protected static View row(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (find(group.getChildAt(i), TextView.class, text) != null) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the item showing that text under root: the nearest view that takes the tap. */
    protected static Activity tapItem(View root, String text) {
        View view = find(root, TextView.class, text);
        assertNotNull("no item " + text, view);
        while (!view.hasOnClickListeners()) {
            assertTrue("nothing to tap at " + view, view.getParent() instanceof View);
            view = (View) view.getParent();
        }
        return tap(view);
    }

    /** The text a view of the top screen shows. */
    protected static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The error a field of the top screen shows, or null. */
    protected static String error(int id) {
        CharSequence error = ((TextView) view(id)).getError();
        return error == null ? null : error.toString();
    }

    protected static String string(int id, Object... args) {
        return Host.app().getString(id, args);
    }

    /** The text of the last toast (the app's toasts have their own view), or null. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_desc)).getText().toString();
    }

    /** The texts shown under root (views and their parents visible), trimmed, in layout order. */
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

    /** Whether a view showing that text (trimmed) is under root (it and its parents visible). */
    protected static boolean shows(View root, String text) {
        return texts(root).contains(text);
    }

    /** Whether the top screen shows that text. */
    protected static boolean shows(String text) {
        return shows(Host.top().getWindow().getDecorView(), text);
    }

    /** The titles of the posts a list or gallery holds, in order. */
    protected static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((Post) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Logs in from the app's start through the splash and the login form; returns the main screen. */
    protected static MainActivity login(String email, String password) {
        start();
        return signIn(email, password);
    }

    /** Logs in from the splash screen. */
    protected static MainActivity signIn(String email, String password) {
        tap(R.id.action_splash_login);
        type(R.id.edit_login_email, email);
        type(R.id.edit_login_password, password);
        Activity main = ime(R.id.edit_login_password, EditorInfo.IME_ACTION_DONE);
        assertTrue("not on the main screen: " + main, main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** Taps the Me tab of the main screen, which loads the profile and the counts. */
    protected static Activity meTab() {
        ((MainActivity) Host.top()).getSupportActionBar().getTabAt(MainActivity.TAB_ME).select();
        return Host.follow();
    }

    /** Me, then its settings. */
    protected static void settings() {
        meTab();
        assertTrue(tap(R.id.me_setting) instanceof PreferencesActivity);
    }

    /** The host's location: the GPS provider is on and its last fix is at lat, lng. */
    protected static void deviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The notifications on show, by id. */
    protected static Map<Integer, Notification> notifications() {
        Map<Integer, Notification> out = new TreeMap<>();
        for (StatusBarNotification shown : Host.app().getSystemService(NotificationManager.class).getActiveNotifications()) {
            out.put(shown.getId(), shown.getNotification());
        }
        return out;
    }

    protected static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The user's tap on a notification: the host sends its content intent. */
    protected static Activity tap(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Host.follow();
    }
}
