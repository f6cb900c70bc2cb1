/*
 * Tests of where the app takes its location from and how addresses are picked, with the BackKey
 * shadow so that the back key reaches the preferences activity's own finish(). Before each test
 * the device is placed at LAT, LNG with GPS on, and a test that needs it off calls gps(false)
 * again. The source is switched to the account's stored address in preferences and back to the
 * current position in the search filter drawer, and both places read and write the same app
 * controller state. The address locator gets its results from GeocoderShadow: places near the
 * device and a named place for search. It also covers a query that is too short, no match, and an
 * unmatched address kept as typed.
 */
package com.elriren.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elriren.app.GeocoderShadow;
import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.AddressLocatorActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.PublicSearchActivity;
import com.elriren.app.activity.UserProfileActivity;
import com.elriren.app.host.Host;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.LocationSelection;
import com.elriren.app.util.AppController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(shadows = BackKey.class)
public class LocationTest extends JobTest {
    /** Where the device is: by the twin towers. */
    private static final double LAT = 3.1579, LNG = 101.7116;

    @Before
    public void device() {
        // This runs before every test, so a test that wants GPS off must call gps(false) itself.
        gps(true);
    }

    @Test
    public void locationSourceFromPreferencesAndTheSearchDrawer() {
        login("kopi@example.com", "kopi1234");
        // Right after login the source is the provider, and the controller's coordinates match the
        // device fix within 1e-4 degrees.
        assertLocation(LocationSelection.PROVIDER, LAT, LNG);

        settings();
        tap(R.id.preferences_location);
        assertTrue(((RadioButton) view(R.id.radio_preferences_location_provider)).isChecked());
        view(R.id.radio_preferences_location_user).performClick();
        assertTrue(((RadioButton) view(R.id.radio_preferences_location_user)).isChecked());
        assertTrue(Host.back() instanceof MainActivity);
        // After backing out with USER chosen, the controller holds the stored address's
        // coordinates rather than the device's.
        assertLocation(LocationSelection.USER, 3.1455, 101.7083);

        searchDrawer();
        // The drawer shows the same USER choice and the stored address, and tapping current
        // location sets the controller back to PROVIDER.
        assertTrue(((RadioButton) view(R.id.radiobutton_search_filter_location_assign)).isChecked());
        assertEquals("12 Jalan Alor, Bukit Bintang, Kuala Lumpur", text(R.id.search_filter_location_assign_address));
        tap(R.id.radiobutton_search_filter_location_current);
        assertLocation(LocationSelection.PROVIDER, LAT, LNG);

        Host.back();
        settings();
        // Reopening preferences shows the provider radio, so the drawer's change was stored too.
        assertTrue(((RadioButton) view(R.id.radio_preferences_location_provider)).isChecked());
    }

    @Test
    public void pickAnAddressNearbyOrByName() {
        gps(false);
        // Three nearby addresses are seeded and one has no coordinates, yet the locator lists only
        // two rows, so the entry without coordinates is left out.
        GeocoderShadow.near(LAT, LNG, GeocoderShadow.address("Suria KLCC, Kuala Lumpur City Centre", 3.1580, 101.7122),
                GeocoderShadow.address("Somewhere on the map", null, null),
                GeocoderShadow.address("Jalan Ampang, Kuala Lumpur", 3.1600, 101.7130));
        GeocoderShadow.addPlace("Petronas Twin Towers, Kuala Lumpur", 3.1578, 101.7119);
        login("kopi@example.com", "kopi1234");
        searchDrawer();

        // The location service is off: the locator asks for it, and the host's settings screen opens.
        Activity locator = tap(R.id.search_filter_location_assign_address);
        assertTrue(locator instanceof AddressLocatorActivity);
        assertEquals("Please turn on the location service.", dialogMessage());
        // The sent intents are read once before OK, so the list taken afterwards is expected to
        // hold the settings intent at index 0.
        Host.outside();
        dialogButton("OK");
        List<Intent> sent = Host.outside();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, sent.get(0).getAction());
        gps(true);
        // The settings screen's result is handed back by hand as cancelled, after GPS is on again,
        // and the locator then loads the nearby addresses.
        shadowOf(locator).receiveResult(sent.get(0), Activity.RESULT_CANCELED, null);
        Host.follow();
        assertEquals(2, rows().getCount());
        assertEquals("Suria KLCC, Kuala Lumpur City Centre", ((DropDownListItem) rows().getAdapter().getItem(0)).getCaption());

        menu(R.id.action_fast_search);
        // Two characters are too few: a dialog asks for more, and the list keeps its two nearby
        // rows.
        search("ab");
        assertEquals("Please type more than 2 characters.", dialogMessage());
        dialogButton("OK");
        assertEquals(2, rows().getCount());

        search("Atlantis");
        // With no match the adapter is removed rather than emptied, the empty label shows, and no
        // dialog opens here, unlike the profile case below.
        assertNull(rows().getAdapter());
        assertTrue(shows("No results found."));
        assertNull(dialog());

        search("Petronas");
        assertEquals(1, rows().getCount());
        ListView list = rows();
        // The adapter's count is known before the ListView has laid out its child, so the test
        // waits for the row view before clicking it.
        Host.waitFor("the address row", () -> list.getChildCount() == 1);
        assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
        // Picking the row returns to the search screen with the chosen address in the filter's
        // assigned-address field.
        assertTrue(Host.follow() instanceof PublicSearchActivity);
        assertEquals("Petronas Twin Towers, Kuala Lumpur", text(R.id.search_filter_location_assign_address));
    }

    @Test
    public void anAddressNotFoundMayBeKeptAsTyped() {
        login("kopi@example.com", "kopi1234");
        meTab();
        assertTrue(tap(R.id.me_edit_profile) instanceof UserProfileActivity);
        assertTrue(tap(R.id.edit_user_address) instanceof AddressLocatorActivity);
        // No nearby addresses are seeded in this test, so the locator opens on its empty label.
        assertTrue(shows("No address found."));

        menu(R.id.action_fast_search);
        search("Lot 7 Kampung Baru");
        assertTrue(shows("No results found."));
        // From the profile, a search with no result offers to keep the typed text, and Yes carries
        // it back into the profile's address field.
        assertEquals("The location of this address was not found. Use it anyway?", dialogMessage());
        assertTrue(dialogButton("Yes") instanceof UserProfileActivity);
        assertEquals("Lot 7 Kampung Baru", text(R.id.edit_user_address));
    }

    /** The host's GPS on (at LAT, LNG) or off; the network provider stays off. */
    private static void gps(boolean on) {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // On: deviceAt places the GPS fix at the given point. Off: only the GPS provider is
        // disabled.
        if (on) {
            deviceAt(LAT, LNG);
        } else {
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        }
    }

    private static void assertLocation(LocationSelection selection, double lat, double lng) {
        AppController app = AppController.getInstance();
        assertEquals(selection, app.getLocationSelection());
        assertEquals(lat, app.getLat(), 1e-4);
        assertEquals(lng, app.getLng(), 1e-4);
    }

    /** Main -> search (which opens the hot items over it) -> the filter drawer. */
    private void searchDrawer() {
        menu(R.id.action_search);
        // The search screen opens the hot items over itself, and back closes them to reveal the
        // search screen.
        assertTrue(Host.back() instanceof PublicSearchActivity);
        menu(R.id.action_search_filter);
        // The drawer slides on the host's frames (draw -> computeScroll), which Robolectric does not run.
        View drawer = view(R.id.drawer_layout);
        // The wait calls computeScroll on each check to move the drawer, and it takes the search
        // field turning disabled as the sign that the drawer is open.
        Host.waitFor("the filter drawer", () -> {
            drawer.computeScroll();
            return !((TextView) Host.top().findViewById(R.id.search_text)).isEnabled();
        });
    }

    private ListView rows() {
        return view(R.id.list_address_locator);
    }
}
