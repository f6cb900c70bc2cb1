package com.elriren.app.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elriren.app.R;
import com.elriren.app.host.Host;
import com.elriren.app.util.AppController;
import com.elriren.plugin.PluginInstance;
import com.elriren.plugin.example.ExampleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/**
 * The plug-in library's example (com.elriren.plugin.example) run as Android runs a plug-in:
 * opened from the app, its application (PluginInstance) made first, then its screen, which binds
 * to the app's PluginService. Plug-in and app share this one process.
 */
public class PluginExampleTest extends PluginJobTest {

    /** Android starts the plug-in's process: its application object, fresh. */
    private static void startPluginProcess() {
        ReflectionHelpers.setStaticField(PluginInstance.class, "instance", null);
        PluginInstance application = new PluginInstance();
        ReflectionHelpers.callInstanceMethod(Application.class, application, "attach",
                ClassParameter.from(Context.class, Host.app().getBaseContext()));
        application.onCreate();
    }

    @Test
    public void theExamplePluginUsesTheAppsServiceAndToken() {
        login("kopi@example.com", "kopi1234");
        install("EXAMPLE-PLUGIN");
        discover();
        tap(row("Example plug-in").findViewById(R.id.plugin_action_open));
        List<Intent> launched = Host.outside();
        assertEquals(ExampleActivity.class.getName(), launched.get(0).getComponent().getClassName());

        offerPluginService();
        startPluginProcess();
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class, launched.get(0)).setup().get();
        Host.waitFor("the example's greeting", () -> dialog() != null && shows(dialog().getWindow().getDecorView(), "Hello, Kopi House"));
        assertTrue(shows(example.getWindow().getDecorView(), "User id: 1001"));
        assertTrue(shows(example.getWindow().getDecorView(), "Language: en"));
        // the token the server renewed for the plug-in's request went back to the app
        assertEquals(AppController.getInstance().getAccess().getToken("P08"), AppController.getInstance().getAccess().getToken("G01"));
    }
}
