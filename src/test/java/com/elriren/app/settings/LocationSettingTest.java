/*
 * Tests that switching the device's GPS provider off while the app is running brings up the
 * location-source screen, and that its choices lead back to the main screen. gpsOn prepares the
 * shadow location manager and returns it so that each test can toggle GPS itself. Host.follow lets
 * the app react and returns the activity then on top. Choosing one's own location stores
 * LocationSelection.USER in the app controller, and for a guest that choice first asks for a
 * login, after which the choice is kept.
 */
package com.elriren.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.LocationSettingActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.host.Host;
import com.elriren.app.object.LocationSelection;
import com.elriren.app.util.AppController;

import org.junit.Test;

/** The device's location going off asks where the location is to come from. */
public class LocationSettingTest extends JobTest {

    @Test
    public void theLocationGoingOffAsksForTheSourceAndItsReturnCloses() {
        LocationManager manager = gpsOn();
        login("kopi@example.com", "kopi1234");

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity prompt = Host.follow();
        assertTrue(prompt instanceof LocationSettingActivity);
        // Turning GPS back on closes the prompt by itself, returning to the main screen with no
        // tap.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(Host.follow() instanceof MainActivity);

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A second switch-off shows the prompt again, so it appears each time and not just once.
        assertTrue(Host.follow() instanceof LocationSettingActivity);
        assertTrue(tap(R.id.location_setting_user) instanceof MainActivity);
        assertEquals(LocationSelection.USER, AppController.getInstance().getLocationSelection());
    }

    @Test
    public void aGuestWhoPicksTheirOwnLocationHasItOnceLoggedIn() {
        LocationManager manager = gpsOn();
        start();
        // The guest path starts at the splash and browses without logging in.
        assertTrue(tap(R.id.action_splash_browse) instanceof MainActivity);

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertTrue(Host.follow() instanceof LocationSettingActivity);
        tap(R.id.location_setting_user);
        // Choosing one's own location as a guest brings up the login request, and OK leads to the
        // login form filled in below.
        assertEquals(string(R.string.dialog_request_login), dialogMessage());
        dialogButton(R.string.button_caption_ok);
        type(R.id.edit_login_email, "kopi@example.com");
        type(R.id.edit_login_password, "kopi1234");
        // The IME done action on the password field submits the login, after which the earlier
        // choice is still USER.
        assertTrue(ime(R.id.edit_login_password, EditorInfo.IME_ACTION_DONE) instanceof MainActivity);
        assertEquals(LocationSelection.USER, AppController.getInstance().getLocationSelection());
    }

    private static LocationManager gpsOn() {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // With the network provider off, GPS is the only provider left enabled, so toggling it
        // alone switches location on or off.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(3.1579);
        here.setLongitude(101.7116);
        // The last-known fix gives the app a position it can read at once.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return manager;
    }
}
