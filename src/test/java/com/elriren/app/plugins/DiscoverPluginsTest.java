/*
 * Tests the plug-in discovery list and the detail screen against the test server. install and
 * uninstall, from PluginJobTest, act as Android adding or removing the example package. install's
 * argument chooses a package that passes or fails the app's key check. Host.outside returns the
 * intents the app sent outside itself, such as the store, the uninstaller and the plug-in's own
 * screen. Tests check those intents and the Install, Open and Uninstall labels that follow each
 * change of package.
 */
package com.elriren.app.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.elriren.app.R;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.PluginDetailActivity;
import com.elriren.app.host.Host;
import com.elriren.plugin.example.ExampleActivity;

import org.junit.Test;

import java.util.List;

/** Discovering and searching plug-ins, their details, install and uninstall, and launching a plug-in's feature. */
public class DiscoverPluginsTest extends PluginJobTest {

    /** The plug-in's screen that the app asked Android to open (the example's feature does so). */
    private static void assertLaunched(List<Intent> outside) {
        // Exactly one intent went out, and it named the example's activity in the example package.
        assertEquals(1, outside.size());
        assertEquals(EXAMPLE, outside.get(0).getComponent().getPackageName());
        assertEquals(ExampleActivity.class.getName(), outside.get(0).getComponent().getClassName());
    }

    @Test
    public void listsAndSearchesPluginsWithTheirInstallStatus() {
        login("kopi@example.com", "kopi1234");
        install("EXAMPLE-PLUGIN");
        discover();
        // Titles are joined with ", " in list order. An installed plug-in's row offers Open, and
        // one not installed offers Install.
        assertEquals("Example plug-in, Weather", titles());
        assertTrue(shows(row("Example plug-in"), "Open"));
        assertFalse(shows(row("Example plug-in"), "Install"));
        assertTrue(shows(row("Weather"), "Install"));
        assertFalse(shows(row("Weather"), "Forecast"));

        // The search runs on the keyboard's search action: "weather today" leaves only Weather,
        // and "chess" leaves nothing, with the no-results message shown.
        type(R.id.plugin_search_text, "weather today");
        ime(R.id.plugin_search_text, EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Weather", titles());

        type(R.id.plugin_search_text, "chess");
        ime(R.id.plugin_search_text, EditorInfo.IME_ACTION_SEARCH);
        assertEquals("", titles());
        assertTrue(shows("No results found."));
    }

    @Test
    public void guestsAreAskedToLogIn() {
        start();
        tap(R.id.action_splash_browse);
        discover();
        assertTrue(shows("Please log in first. Log in now?"));
        // A guest gets a log-in prompt and the discovery content stays hidden.
        assertEquals(View.GONE, view(R.id.discover_content).getVisibility());
    }

    @Test
    public void aPackageWithAnotherKeyIsNotThePlugin() {
        login("kopi@example.com", "kopi1234");
        // A package installed under the example's name with another key counts as not installed,
        // so its row still offers Install.
        install("OTHER-KEY");
        discover();
        assertTrue(shows(row("Example plug-in"), "Install"));

        tap(row("Example plug-in"));
        assertTrue(Host.top() instanceof PluginDetailActivity);
        // On the detail screen the same package is refused with a key dialog, and nothing is
        // launched.
        install("OTHER-KEY");
        assertNotNull(dialog());
        assertTrue(shows(dialog().getWindow().getDecorView(), "This plug-in has no valid key."));
        assertTrue(Host.outside().isEmpty());
    }

    @Test
    public void showsDetailsInstallsAndLaunches() {
        login("kopi@example.com", "kopi1234");
        discover();
        Activity detail = tap(row("Example plug-in"));
        assertTrue(detail instanceof PluginDetailActivity);
        assertTrue(shows("Example plug-in"));
        assertTrue(shows("Shows your location and user id from the app."));
        // The detail slider's pager holds two pictures. Before install, the uninstall button does
        // not show "Uninstall".
        assertEquals(2, ((ViewGroup) ((ViewGroup) view(R.id.plugin_detail_slider_images)).getChildAt(0)).getChildCount());
        assertFalse(shows(view(R.id.action_uninstall_plugin), "Uninstall"));

        tap(R.id.action_install_plugin);
        List<Intent> store = Host.outside();
        assertEquals(Intent.ACTION_VIEW, store.get(0).getAction());
        // Install sends the user to the store page for the example package.
        assertEquals("market://details?id=" + EXAMPLE, store.get(0).getDataString());

        // Android installs the package from the store: the details screen opens the plug-in and closes
        install("EXAMPLE-PLUGIN");
        assertLaunched(Host.outside());
        assertTrue(Host.top() instanceof MainActivity);
        assertTrue(shows(row("Example plug-in"), "Open"));
    }

    @Test
    public void uninstallsFromDetails() {
        login("kopi@example.com", "kopi1234");
        install("EXAMPLE-PLUGIN");
        discover();
        tap(row("Example plug-in"));
        assertFalse(shows(view(R.id.action_install_plugin), "Install"));

        tap(R.id.action_uninstall_plugin);
        List<Intent> uninstaller = Host.outside();
        assertEquals(Intent.ACTION_DELETE, uninstaller.get(0).getAction());
        // Uninstall asks Android to delete the package through a package: URI.
        assertEquals("package:" + EXAMPLE, uninstaller.get(0).getDataString());

        // After removal the detail screen stays open and switches to Install, and the list row
        // follows after going back.
        uninstall();
        assertTrue(Host.top() instanceof PluginDetailActivity);
        assertTrue(shows(view(R.id.action_install_plugin), "Install"));
        assertFalse(shows(view(R.id.action_uninstall_plugin), "Uninstall"));
        Host.back();
        assertTrue(shows(row("Example plug-in"), "Install"));
    }

    @Test
    public void opensAnInstalledPluginFromItsRowOrALink() {
        login("kopi@example.com", "kopi1234");
        install("EXAMPLE-PLUGIN");
        discover();
        tap(row("Example plug-in").findViewById(R.id.plugin_action_open));
        assertLaunched(Host.outside());

        // A link whose host is the package name launches an installed plug-in directly. For one
        // not installed it opens that plug-in's details and launches nothing.
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("jbeelivesapp://" + EXAMPLE)), -1);
        Host.follow();
        assertLaunched(Host.outside());

        // a plug-in that is not installed opens its details
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("jbeelivesapp://com.elriren.plugin.weather")), -1);
        Host.follow();
        assertTrue(Host.top() instanceof PluginDetailActivity);
        assertTrue(shows("Weather"));
        assertTrue(Host.outside().isEmpty());
    }
}
