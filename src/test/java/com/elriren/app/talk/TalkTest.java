package com.elriren.app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.account.Accounts;
import com.elriren.app.activity.PublicBrowsePostActivity;
import com.elriren.app.host.Host;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Steps the review, message and announcement tests share. */
abstract class TalkTest extends JobTest {
    static final String KOPI = "kopi@example.com";
    static final String KOPI_PASSWORD = "kopi1234";
    static final String BIKE = "bikehub@example.com";
    static final String BIKE_PASSWORD = "bike1234";
    /** AD1001, Kopi House's post. */
    static final String KOPI_SET = "Kopi O and kaya toast set";

    /** The texts shown on the top screen and on a dialog over it. */
    protected List<String> screen() {
        List<String> out = new ArrayList<>();
        texts(Host.top().getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** How often the text is shown on the top screen. */
    protected int shown(String text) {
        return Collections.frequency(screen(), text);
    }

    /** Fails unless the text is shown once on the top screen. */
    protected void assertShown(String text) {
        assertEquals(text + " on " + screen(), 1, shown(text));
    }

    /** Fails unless a row shows a message or review by that user ("nick,when"). */
    protected void assertShownBy(String nick) {
        for (String text : screen()) {
            if (text.startsWith(nick + ",")) {
                return;
            }
        }
        fail("nothing by " + nick + " on " + screen());
    }

    /** The rows a list or grid of the top screen shows, from its adapter. */
    protected int rows(int listId) {
        AbsListView list = view(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The texts of every row of a list or grid on the top screen, as each shows when scrolled to. */
    protected List<String> listed(int listId) {
        AbsListView list = view(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    /** The user scrolls the list or grid to its last row, and waits for what that brings. */
    protected void scrollToEnd(int listId) {
        AbsListView list = view(listId);
        list.setSelection(list.getAdapter().getCount() - 1);
        Host.follow();
    }

    private View shownText(String text) {
        View view = find(Host.top().getWindow().getDecorView(), TextView.class, text);
        assertNotNull("no text " + text + " on " + screen(), view);
        return view;
    }

    /** Taps the shown text where the user sees it. */
    protected Activity tapText(String text) {
        return tapItem(Host.top().getWindow().getDecorView(), text);
    }

    /** The list row that shows the text. */
    protected View row(String text) {
        View row = shownText(text);
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the view with that id in the list row that shows the text. */
    protected Activity tapInRow(String text, int id) {
        return tap(row(text).findViewById(id));
    }

    /** From the main screen's top-ranking gallery: opens the post with that title. */
    protected PublicBrowsePostActivity openPost(String title) {
        Activity post = tapText(title);
        assertTrue("not on the post: " + post, post instanceof PublicBrowsePostActivity);
        return (PublicBrowsePostActivity) post;
    }

    /** From a post the user does not own: sends a message about it through its chat, then goes back. */
    protected void ask(String title, String message) {
        openPost(title);
        menu(R.id.action_public_post_pm);
        send(message);
        Host.back();
        Host.back();
    }

    /** Types a message in the chat on screen and sends it. */
    protected void send(String message) {
        type(R.id.private_message_edit, message);
        tap(R.id.action_send_pm);
    }

    /** From the main screen: logs out through Me, Settings and Log out, then logs in as another user. */
    protected MainActivity switchUser(String email, String password) {
        meTab();
        Accounts.logOut();
        return signIn(email, password);
    }

    /** The number a count on the Me tab shows. */
    protected String count(int id) {
        return text(id).replaceAll("\\D", "");
    }

    /** Fires the alarm the app set for that receiver, as Android does when it is due. */
    protected void fireAlarm(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf(Host.app().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms.fireAlarm(alarm);
                Host.follow();
                return;
            }
        }
        fail("no alarm for " + receiver.getSimpleName());
    }
}
