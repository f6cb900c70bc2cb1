/*
 * Logs a seeded user in, binds to the app's PluginService through the AIDL stub as a plug-in app
 * does, then calls the binder. Each answer is checked against the app's own state or the test
 * server. The tests cover user data, access tokens and coordinates; the screens and intents the
 * service starts; and a logout asked for by the plug-in.
 */
package com.elriren.app.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elriren.app.R;
import com.elriren.app.activity.AddressLocatorActivity;
import com.elriren.app.activity.LogoutActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.activity.SplashActivity;
import com.elriren.app.host.Host;
import com.elriren.app.util.AppController;
import com.elriren.plugin.IPluginService;
import com.elriren.plugin.LocationSelection;
import com.elriren.plugin.access.AccessToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** What the app's PluginService gives the plug-in apps that bind to it. */
public class PluginServiceTest extends PluginJobTest {

    @Test
    public void servesTheUserTheirTokensAndLocation() throws Exception {
        login("kopi@example.com", "kopi1234");
        IPluginService service = bindPluginService();

        assertEquals("1001", service.getUserId());
        assertEquals("en", service.getLanguage());
        assertEquals("12 Jalan Alor, Bukit Bintang, Kuala Lumpur", service.getProfileAddress());

        // Tokens come over as strings. AccessToken.valueOf parses one, and it must carry the
        // logged-in user, the operation asked for, and the same token value that the app's access
        // store holds for that operation.
        AccessToken token = AccessToken.valueOf(service.getAccessToken("P08"));
        assertEquals("1001", token.getUserId());
        assertEquals("P08", token.getOperation());
        assertEquals(AppController.getInstance().getAccess().getToken("P08"), token.getToken());
        assertTrue(token.isValid());
        // An operation the app holds no token for answers with an empty string, not null.
        assertEquals("", service.getAccessToken("P99"));

        // a token the plug-in got renewed is stored by the app
        token.setOperation("P99");
        // The parsed token is reused with another operation and value. toString writes it back in
        // the string form the service takes, and the app then files it under P99, which had no
        // token before.
        token.setToken("renewed");
        service.setAccessToken(token.toString());
        assertEquals("renewed", AppController.getInstance().getAccess().getToken("P99"));

        service.setLatitude(1.5);
        service.setLongitude(103.25);
        assertEquals(1.5, service.getLatitude(), 0);
        assertEquals(103.25, service.getLongitude(), 0);

        // the profile's address as the location
        service.setLocationSelection(LocationSelection.USER.valueOf());
        service.applyLocation(LocationSelection.USER.valueOf());
        Host.follow();
        // Applying the USER selection replaces the 1.5 and 103.25 set above with the app's
        // coordinates for the profile address, 3.1455 and 101.7083. The reads come after
        // Host.follow().
        assertEquals(LocationSelection.USER.valueOf(), service.getLocationSelection());
        assertEquals(3.1455, service.getLatitude(), 1e-9);
        assertEquals(101.7083, service.getLongitude(), 1e-9);
    }

    @Test
    public void actsOnTheAppForThePlugin() throws Exception {
        login("kopi@example.com", "kopi1234");
        IPluginService service = bindPluginService();

        service.showToast("Hello from a plug-in");
        Host.follow();
        assertTrue(shows(ShadowToast.getLatestToast().getView(), "Hello from a plug-in"));

        service.openExtension("https://example.com/forecast");
        Host.follow();
        List<Intent> outside = Host.outside();
        assertEquals(Intent.ACTION_VIEW, outside.get(0).getAction());
        assertEquals("https://example.com/forecast", outside.get(0).getDataString());
        // a link of the app's own goes to the running main screen
        MainActivity main = (MainActivity) Host.top();
        service.openExtension("jbeelivesapp://invite");
        assertSame(main, Host.follow());
        assertEquals(Intent.ACTION_CHOOSER, Host.outside().get(0).getAction());

        service.showAddressLocator();
        assertTrue(Host.follow() instanceof AddressLocatorActivity);
    }

    @Test
    public void logsTheUserOutForThePlugin() throws Exception {
        login("kopi@example.com", "kopi1234");
        IPluginService service = bindPluginService();

        // After logout(true) and the OK of its dialog, the app is back at the splash screen and
        // the server no longer holds session 1001. The same binder then answers with empty strings
        // for the user and the token.
        service.logout(true);
        assertTrue(Host.follow() instanceof LogoutActivity);
        assertTrue(dialogButton(R.string.button_caption_ok) instanceof SplashActivity);
        assertFalse(server.hasSession("1001"));
        assertEquals("", service.getUserId());
        assertEquals("", service.getAccessToken("P08"));
    }
}
