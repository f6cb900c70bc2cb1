package com.elriren.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elriren.app.activity.MainActivity;
import com.elriren.app.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Base of the job tests: the stand-in server fresh from its seed, and the user's hands on the app
 * that {@link Host} runs (taps, typing, menus, dialog buttons), each followed by the screen
 * changes and replies it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected StandInServer server;

    @Before
    public void freshServer() {
        server = StandInServer.start();
        server.reset();
    }

    /** The app's process ends with the test: its screens and services close. */
    @After
    public void closeApp() {
        Host.closeAll();
    }

    /** The app from its launcher; returns the screen that waits for the user. */
    protected Activity start() {
        Host.launch();
        return Host.follow();
    }

    protected <T extends View> T view(int id) {
        T view = Host.top().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + Host.top().getResources().getResourceEntryName(id));
        }
        return view;
    }

    protected Activity tap(int id) {
        return tap(view(id));
    }

    protected Activity tap(View view) {
        assertTrue("cannot tap " + view, view.performClick());
        return Host.follow();
    }

    protected void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
    }

    /** The keyboard's action key (Done, Search, Send...) on a field. */
    protected Activity ime(int id, int action) {
        TextView field = view(id);
        field.onEditorAction(action);
        return Host.follow();
    }

    protected Activity menu(int itemId) {
        assertTrue("no menu item", shadowOf(Host.top()).clickMenuItem(itemId));
        return Host.follow();
    }

    /** The dialog on screen, or null. */
    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the button with that text in the dialog on screen. */
    protected Activity dialogButton(String text) {
        Dialog dialog = dialog();
        assertNotNull("no dialog", dialog);
        Button button = find(dialog.getWindow().getDecorView(), Button.class, text);
        assertNotNull("no button " + text, button);
        return tap(button);
    }

    protected Activity dialogButton(int textId) {
        return dialogButton(Host.app().getString(textId));
    }

    /** The first view of that class showing that text under the root, or null. */
    protected static <T extends TextView> T find(View root, Class<T> type, String text) {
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

    /** Logs in from the app's start through the splash and the login form; returns the main screen. */
    protected MainActivity login(String email, String password) {
        start();
        tap(R.id.action_splash_login);
        type(R.id.edit_login_email, email);
        type(R.id.edit_login_password, password);
        Activity main = ime(R.id.edit_login_password, android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue("not on the main screen: " + main, main instanceof MainActivity);
        return (MainActivity) main;
    }
}
