/*
 * UI tests of the preferences screen and the pages it reaches: notification switches, language,
 * clearing data, server-served info pages, the feedback mail and the invite and home links.
 * BackKey is installed so that back runs the activity's own finish(), where the choices are
 * written. Tests then reopen settings or read the controller's Preference to see that the choices
 * were kept. check() clicks a compound button and asserts that it flipped, and assertPage checks
 * the web screen's title, the URL loaded from the local test server, and that the server answers
 * that URL with 200. Language changes go through a restart dialog that produces a new activity
 * instance.
 */
package com.elriren.app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.CommonBrowseWebActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.PreferencesActivity;
import com.elriren.app.activity.PrivateSearchActivity;
import com.elriren.app.activity.SplashActivity;
import com.elriren.app.activity.UserBoardActivity;
import com.elriren.app.host.Host;
import com.elriren.app.object.Language;
import com.elriren.app.object.Preference;
import com.elriren.app.util.AppController;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@Config(shadows = BackKey.class)
public class SettingsTest extends JobTest {

    @Test
    public void notificationSettingsAreKept() {
        login("kopi@example.com", "kopi1234");
        settings();
        tap(R.id.preferences_notification);
        assertEquals(View.VISIBLE, view(R.id.preferences_notification_setting).getVisibility());
        // All three boxes start ticked, and unticking vibrate and sound leaves light alone, which
        // the false, true, false reread after back confirms.
        assertChecked(true, true, true);
        check(R.id.check_preference_notification_vibrate);
        check(R.id.check_preference_notification_sound);
        assertTrue(Host.back() instanceof MainActivity);

        settings();
        assertChecked(false, true, false);
        // The stored Preference mirrors the three boxes.
        Preference stored = AppController.getInstance().getPreference();
        assertFalse(stored.isNotificationVibrate());
        assertTrue(stored.isNotificationLight());
        assertFalse(stored.isNotificationSound());
    }

    @Test
    public void languageChangeRestartsTheApp() {
        MainActivity main = login("kopi@example.com", "kopi1234");
        settings();
        tap(R.id.preferences_language);
        check(R.id.radio_preferences_language_bm);
        Host.back();
        // Leaving preferences after a language change asks for a restart, and OK yields a new
        // MainActivity while the old one is destroyed.
        assertEquals(string(R.string.dialog_restart), dialogMessage());
        Activity restarted = dialogButton("OK");

        assertTrue(restarted instanceof MainActivity);
        assertNotSame(main, restarted);
        assertTrue(main.isDestroyed());
        assertEquals(Language.BM, AppController.getInstance().getPreference().getLanguage());
        // BM sets the resource configuration's locale language to ms, the UI shows translated
        // labels, and the guide page title and path follow the new language.
        assertEquals("ms", Host.app().getResources().getConfiguration().locale.getLanguage());
        assertTrue(shows("Saya"));
        settings();
        assertTrue(((RadioButton) view(R.id.radio_preferences_language_bm)).isChecked());
        assertPage(tap(R.id.preferences_guide), "Panduan", "/web/guide/BM");
    }

    @Test
    public void languageFromTheSplashAsksFirst() {
        Activity splash = start();
        tap(R.id.text_language_cn);
        assertEquals(string(R.string.dialog_restart), dialogMessage());
        // No keeps the same splash instance and leaves the language as EN; only OK applies CN and
        // restarts the splash.
        assertTrue(dialogButton("No") == splash);
        assertEquals(Language.EN, AppController.getInstance().getPreference().getLanguage());

        tap(R.id.text_language_cn);
        Activity restarted = dialogButton("OK");
        assertTrue(restarted instanceof SplashActivity);
        assertNotSame(splash, restarted);
        assertEquals(Language.CN, AppController.getInstance().getPreference().getLanguage());
        // After the restart the help page's title and path follow CN.
        assertPage(tap(R.id.text_help), "帮助", "/web/help/CN");
    }

    @Test
    public void clearDataForgetsTheChosenHistories() {
        login("kopi@example.com", "kopi1234");
        meTab();
        assertTrue(tap(R.id.me_view_post) instanceof PrivateSearchActivity);
        search("coffee");
        Host.back();
        Preference stored = AppController.getInstance().getPreference();
        // Setup: one private search and the login leave entries in both histories, and files exist
        // in the cache directory.
        assertTrue(stored.getPrivateSearchHistory().contains("coffee"));
        assertTrue(stored.getLoginHistory().contains("kopi@example.com"));
        assertTrue(Host.app().getCacheDir().list().length > 0);

        settings();
        tap(R.id.preferences_clear_data);
        // The clear button stays disabled until options are ticked, and enables once two are.
        assertFalse(view(R.id.button_preference_clear_data_cache).isEnabled());
        tap(R.id.check_preference_clear_data_private_search);
        tap(R.id.check_preference_clear_data_cache);
        assertTrue(view(R.id.button_preference_clear_data_cache).isEnabled());
        tap(R.id.button_preference_clear_data_cache);
        assertEquals(string(R.string.dialog_cleanup), dialogMessage());
        dialogButton("No");
        // No on the confirm dialog leaves the history as it was.
        assertTrue(stored.getPrivateSearchHistory().contains("coffee"));

        tap(R.id.button_preference_clear_data_cache);
        dialogButton("Yes");
        // Yes empties the ticked history and the cache directory, keeps the unticked login
        // history, and collapses the options panel.
        assertTrue(stored.getPrivateSearchHistory().isEmpty());
        assertEquals(0, Host.app().getCacheDir().list().length);
        assertTrue(stored.getLoginHistory().contains("kopi@example.com"));
        assertEquals(View.GONE, view(R.id.preferences_clear_data_option).getVisibility());

        tap(R.id.preferences_clear_data);
        tap(R.id.check_preference_clear_data_private_search);
        tap(R.id.check_preference_clear_data_cache);
        tap(R.id.check_preference_clear_data_login);
        tap(R.id.button_preference_clear_data_cache);
        dialogButton("Yes");
        // On this pass login is ticked as well, so its history empties too.
        assertTrue(stored.getLoginHistory().isEmpty());

        // a search after the clearing is stored alone, with no emptied slot before it
        Host.back();
        meTab();
        tap(R.id.me_view_post);
        search("tea");
        Host.back();
        // Comparing against a one-element list checks the whole history, so a blank leftover entry
        // would fail it.
        assertEquals(List.of("tea"), stored.getPrivateSearchHistory());
    }

    @Test
    public void infoPagesOpenOnTheServer() throws Exception {
        login("kopi@example.com", "kopi1234");
        settings();
        // Each info page's path ends with the current language code, EN, and back between pages
        // returns to preferences.
        assertPage(tap(R.id.preferences_guide), "Guide", "/web/guide/EN");
        Host.back();
        assertPage(tap(R.id.preferences_help), "Help", "/web/help/EN");
        Host.back();
        assertPage(tap(R.id.preferences_rules), "Terms and conditions", "/web/rules/EN");
        Host.back();
        assertPage(tap(R.id.preferences_about), "About", "/web/about/EN");
        assertTrue(Host.back() instanceof PreferencesActivity);
    }

    @Test
    public void termsFromTheSplash() throws Exception {
        start();
        // The splash's terms link opens the same rules page as preferences.
        assertPage(tap(R.id.text_t_and_c_desc2), "Terms and conditions", "/web/rules/EN");
        assertTrue(Host.back() instanceof SplashActivity);
    }

    @Test
    public void feedbackGoesToTheEmailApp() {
        login("kopi@example.com", "kopi1234");
        settings();
        // The sent intents are read once before the tap, so the list taken afterwards holds just
        // the feedback chooser, as the size check expects.
        Host.outside();
        tap(R.id.preferences_feedback);
        List<Intent> sent = Host.outside();
        assertEquals(1, sent.size());
        assertEquals(Intent.ACTION_CHOOSER, sent.get(0).getAction());
        // The chooser carries the actual mail intent as its EXTRA_INTENT.
        Intent mail = sent.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must hold the user id and e-mail lines plus an Android version line, and
        // passing the text as the message shows it when the check fails.
        assertTrue(text, text.contains("User id: 1001\nE-mail: kopi@example.com"));
        assertTrue(text, text.contains("Android: "));
        // The chooser leaves the preferences screen on top.
        assertTrue(Host.top() instanceof PreferencesActivity);
    }

    @Test
    public void inviteFriendsAndMyHomePage() {
        MainActivity main = login("kopi@example.com", "kopi1234");
        meTab();
        // The expected URL uses the test server's port, so it matches whatever port that run
        // chose.
        String home = "http://localhost:" + server.port() + "/MY/kopihouse";
        TextView homeUrl = view(R.id.me_home_url);
        // The link text is not filled at once, so the test waits until it equals the expected URL.
        Host.waitFor("the home page link", () -> homeUrl.getText().toString().equals(home));

        // The home page link is a VIEW of the page, which the running MainActivity takes (singleTask).
        assertTrue(tap(homeUrl) instanceof UserBoardActivity);
        // Back from the board returns the very same MainActivity.
        assertSame(main, Host.back());

        // The invite link comes back to the running MainActivity (singleTask).
        assertSame(main, tap(R.id.me_invite));
        List<Intent> sent = Host.outside();
        assertEquals(1, sent.size());
        // The invite goes out as one chooser titled for invites, wrapping a SEND whose text ends
        // with the home URL.
        assertEquals("Invite friends", sent.get(0).getStringExtra(Intent.EXTRA_TITLE));
        Intent share = sent.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join me on the app: " + home, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Ticks or unticks a box (or picks a radio button). */
    private void check(int id) {
        CompoundButton box = view(id);
        boolean was = box.isChecked();
        box.performClick();
        // Asserting the flip makes a click that leaves the box unchanged fail here, and
        // Host.follow then lets the app react to it.
        assertEquals(!was, box.isChecked());
        Host.follow();
    }

    private void assertChecked(boolean vibrate, boolean light, boolean sound) {
        assertEquals(vibrate, ((CheckBox) view(R.id.check_preference_notification_vibrate)).isChecked());
        assertEquals(light, ((CheckBox) view(R.id.check_preference_notification_light)).isChecked());
        assertEquals(sound, ((CheckBox) view(R.id.check_preference_notification_sound)).isChecked());
    }

    /** The web screen shows the title and has loaded that page of the server, which serves it. */
    private void assertPage(Activity page, String title, String path) {
        assertTrue(page instanceof CommonBrowseWebActivity);
        assertEquals(title, text(R.id.common_marquee_title_text));
        String url = "http://localhost:" + server.port() + path;
        // The shadow records the last URL loaded into the WebView.
        assertEquals(url, shadowOf((WebView) view(R.id.common_browse_web)).getLastLoadedUrl());
        try {
            // A live request checks that the server really serves that path.
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        } catch (java.io.IOException e) {
            // An I/O failure is turned into an assertion failure that names the URL.
            throw new AssertionError(url, e);
        }
    }
}
